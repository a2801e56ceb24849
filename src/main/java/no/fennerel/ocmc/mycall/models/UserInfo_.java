/*
 * Supplies the ObjectBox store with what it needs to know about the UserInfo entity: names,
 * numeric entity id, cursor factory, id getter and twelve Property descriptors. UserInfoCursor
 * reads its property ids and id getter from here when it writes an entity. Changing an id here
 * therefore changes how put tags each value. Static fields initialise in declaration order, which
 * is why __INSTANCE comes before the Property fields that take it.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserInfo_ implements EntityInfo<UserInfo> {

    public static final String __DB_NAME = "UserInfo";
    public static final int __ENTITY_ID = 28;
    public static final String __ENTITY_NAME = "UserInfo";
    public static final Class<UserInfo> __ENTITY_CLASS = UserInfo.class;
    /**
     * getCursorFactory returns this, and the store uses it to obtain UserInfoCursor instances.
     */
    public static final CursorFactory<UserInfo> __CURSOR_FACTORY = new UserInfoCursor.Factory();
    static final UserInfoIdGetter __ID_GETTER = new UserInfoIdGetter();
    /**
     * This must be declared before the Property fields. If moved below them, it would still be
     * null when they are constructed.
     */
    public static final UserInfo_ __INSTANCE = new UserInfo_();

    /**
     * This is the only property flagged as the id. Its property id 12 differs from its ordinal 0.
     * UserInfoCursor never tags it in a collect slot and passes the key as a separate argument
     * instead.
     */
    public static final Property<UserInfo> id = new Property<>(__INSTANCE, 0, 12, long.class, "id", true, "id");
    public static final Property<UserInfo> subscriberId = new Property<>(__INSTANCE, 1, 1, String.class, "subscriberId");
    public static final Property<UserInfo> firstName = new Property<>(__INSTANCE, 2, 2, String.class, "firstName");
    public static final Property<UserInfo> lastName = new Property<>(__INSTANCE, 3, 3, String.class, "lastName");
    public static final Property<UserInfo> email = new Property<>(__INSTANCE, 4, 4, String.class, "email");
    public static final Property<UserInfo> cellPhone = new Property<>(__INSTANCE, 5, 5, String.class, "cellPhone");
    public static final Property<UserInfo> address = new Property<>(__INSTANCE, 6, 6, String.class, "address");
    public static final Property<UserInfo> city = new Property<>(__INSTANCE, 7, 7, String.class, "city");
    public static final Property<UserInfo> zipCode = new Property<>(__INSTANCE, 8, 8, String.class, "zipCode");
    public static final Property<UserInfo> paymentMethod = new Property<>(__INSTANCE, 9, 9, String.class, "paymentMethod");
    public static final Property<UserInfo> birthday = new Property<>(__INSTANCE, 10, 10, String.class, "birthday");
    /**
     * timestamp is a primitive long and is the only non-key field not stored as a String. Because
     * it is primitive, UserInfoCursor always sends it, even when it is 0.
     */
    public static final Property<UserInfo> timestamp = new Property<>(__INSTANCE, 11, 11, long.class, "timestamp");

    /**
     * The entries are listed in ordinal order 0 to 11. getAllProperties returns this same array,
     * so every caller sees one shared instance.
     */
    @SuppressWarnings("unchecked")
    public static final Property<UserInfo>[] __ALL_PROPERTIES = new Property[]{
            id,
            subscriberId,
            firstName,
            lastName,
            email,
            cellPhone,
            address,
            city,
            zipCode,
            paymentMethod,
            birthday,
            timestamp
    };

    public static final Property<UserInfo> __ID_PROPERTY = id;

    @Override
    public Class<UserInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public CursorFactory<UserInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<UserInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<UserInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<UserInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * UserInfoCursor keeps this instance as ID_GETTER and delegates its getId to it, so the key
     * always comes from the entity's getId.
     */
    static final class UserInfoIdGetter implements IdGetter<UserInfo> {
        @Override
        public long getId(UserInfo object) {
            return object.getId();
        }
    }
}
