/*
 * Writes UserInfo entities into an ObjectBox store. put reads each field from the entity and hands
 * it to the native cursor, tagged with the property id taken from UserInfo_. It does this in three
 * ordered collect calls, then stores the resulting id back on the entity. The nested Factory is
 * what UserInfo_ exposes as its cursor factory, so the store creates one of these cursors per
 * transaction cursor.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class UserInfoCursor extends Cursor<UserInfo> {
    /**
     * This is the same getter UserInfo_ hands out, so getId reads the key exactly as the entity
     * metadata does.
     */
    private static final UserInfo_.UserInfoIdGetter ID_GETTER = UserInfo_.__ID_GETTER;

    /**
     * These are cached copies of each Property's id, used as the value tags in put. Changing a
     * property id in UserInfo_ changes what these send.
     */
    private static final int __ID_subscriberId = UserInfo_.subscriberId.id;
    private static final int __ID_firstName = UserInfo_.firstName.id;
    private static final int __ID_lastName = UserInfo_.lastName.id;
    private static final int __ID_email = UserInfo_.email.id;
    private static final int __ID_cellPhone = UserInfo_.cellPhone.id;
    private static final int __ID_address = UserInfo_.address.id;
    private static final int __ID_city = UserInfo_.city.id;
    private static final int __ID_zipCode = UserInfo_.zipCode.id;
    private static final int __ID_paymentMethod = UserInfo_.paymentMethod.id;
    private static final int __ID_birthday = UserInfo_.birthday.id;
    private static final int __ID_timestamp = UserInfo_.timestamp.id;

    public UserInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an entity into the database.
     *
     * @return The ID of the entity (the newly put entity ID if it was 0 before)
     */
    @Override
    public final long put(UserInfo entity) {
        String subscriberId = entity.getSubscriberId();
        // A null string gets tag 0 instead of its property id, so that value is skipped rather
        // than written.
        int __id1 = subscriberId != null ? __ID_subscriberId : 0;
        String firstName = entity.getFirstName();
        int __id2 = firstName != null ? __ID_firstName : 0;
        String lastName = entity.getLastName();
        int __id3 = lastName != null ? __ID_lastName : 0;
        String email = entity.getEmail();
        int __id4 = email != null ? __ID_email : 0;

        // The first call carries PUT_FLAG_FIRST and key 0, because the real key goes only on the
        // completing call. The three calls must run in this order.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, subscriberId, __id2, firstName, __id3, lastName, __id4, email);

        String cellPhone = entity.getCellPhone();
        int __id5 = cellPhone != null ? __ID_cellPhone : 0;
        String address = entity.getAddress();
        int __id6 = address != null ? __ID_address : 0;
        String city = entity.getCity();
        int __id7 = city != null ? __ID_city : 0;
        String zipCode = entity.getZipCode();
        int __id8 = zipCode != null ? __ID_zipCode : 0;

        // Flags 0 mark this middle batch as neither starting nor finishing the put.
        collect400000(cursor, 0, 0, __id5, cellPhone, __id6, address, __id7, city, __id8, zipCode);

        String paymentMethod = entity.getPaymentMethod();
        int __id9 = paymentMethod != null ? __ID_paymentMethod : 0;
        String birthday = entity.getBirthday();
        int __id10 = birthday != null ? __ID_birthday : 0;

        // The completing call takes the entity's key and PUT_FLAG_COMPLETE, plus paymentMethod,
        // birthday and timestamp. The unused third string, byte array, long, int, float and double
        // slots are passed with id 0 and null or 0. timestamp is a primitive long, so it always
        // goes with its own id, even when it is 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, __id9, paymentMethod, __id10, birthday,
                0, null, 0, null, __ID_timestamp, entity.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the returned id back means a later put of the same object targets that record
        // instead of asking for a new id.
        entity.setId(__assignedId);

        return __assignedId;
    }

    /**
     * createCursor wraps the native cursor handle in a UserInfoCursor bound to the given
     * transaction and store.
     */
    static final class Factory implements CursorFactory<UserInfo> {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserInfoCursor(tx, cursor, boxStore);
        }
    }
}
