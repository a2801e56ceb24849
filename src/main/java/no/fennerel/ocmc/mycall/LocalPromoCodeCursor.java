/*
 * Writes LocalPromoCode entities into an ObjectBox store. put gathers the four data fields, marks
 * the null ones as absent, and sends them with the entity id in one native collect call that
 * returns the stored id. LocalPromoCode_ supplies the column ids and the id getter, and creates
 * this cursor through Factory.
 */
package no.fennerel.ocmc.mycall;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * Cursor used to access the data in LocalPromoCode.
 */
public final class LocalPromoCodeCursor extends Cursor<LocalPromoCode> {
    private static final LocalPromoCode_.LocalPromoCodeIdGetter ID_GETTER = LocalPromoCode_.__ID_GETTER;

    /**
     * Copied from LocalPromoCode_ when the class loads, so these stay in step with the property
     * definitions there.
     */
    private final static int __ID_promoCode = LocalPromoCode_.promoCode.id;
    private final static int __ID_expiryDate = LocalPromoCode_.expiryDate.id;
    private final static int __ID_offerId = LocalPromoCode_.offerId.id;
    private final static int __ID_msisdn = LocalPromoCode_.msisdn.id;

    public LocalPromoCodeCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocalPromoCode_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LocalPromoCode entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(LocalPromoCode entity) {
        String promoCode = entity.getPromoCode();
        // A property id of 0 tells the collect call to skip that slot, so a null field is left
        // unwritten rather than stored as a value.
        int __id1 = promoCode != null ? __ID_promoCode : 0;
        String offerId = entity.getOfferId();
        int __id4 = offerId != null ? __ID_offerId : 0;
        String msisdn = entity.getMsisdn();
        int __id5 = msisdn != null ? __ID_msisdn : 0;
        Date expiryDate = entity.getExpiryDate();
        int __id3 = expiryDate != null ? __ID_expiryDate : 0;

        // The Date is passed as epoch milliseconds from getTime. The returned id is set on the
        // entity, so a newly stored object carries the id it was given.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, promoCode, __id4, offerId, __id5,
                msisdn, 0, null, __id3, __id3 != 0 ? expiryDate.getTime() : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<LocalPromoCode> {
        @Override
        public Cursor<LocalPromoCode> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LocalPromoCodeCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
