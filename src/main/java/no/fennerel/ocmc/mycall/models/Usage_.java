/*
 * Describes the Usage entity to the ObjectBox store: its database name, numeric entity id, cursor
 * factory, id getter and one Property descriptor per stored field. The store reads these through
 * the EntityInfo getters below, and the static Property fields can also be used to build queries
 * against Usage boxes. Static fields initialise top to bottom, so __INSTANCE is already set when
 * the Property constructors receive it, and the factory and id getter exist before any getter
 * returns them.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Usage_ implements EntityInfo<Usage> {

    public static final String __DB_NAME = "Usage";
    public static final int __ENTITY_ID = 27;
    public static final String __ENTITY_NAME = "Usage";
    public static final Class<Usage> __ENTITY_CLASS = Usage.class;
    /**
     * The store gets this through getCursorFactory and uses it to create a UsageCursor for a
     * transaction.
     */
    public static final CursorFactory<Usage> __CURSOR_FACTORY = new UsageCursor.Factory();
    static final UsageIdGetter __ID_GETTER = new UsageIdGetter();
    /**
     * This must stay above the Property fields. If it moved below them, it would still be null
     * when they are constructed and they would get no owning entity.
     */
    public static final Usage_ __INSTANCE = new Usage_();

    /**
     * The arguments are entity, ordinal, property id, Java type, name, id flag and database name.
     * Only this property is flagged as the id. Its ordinal 0 and property id 17 differ, so the two
     * numbers are not interchangeable.
     */
    public static final Property<Usage> id = new Property<>(__INSTANCE, 0, 17, long.class, "id", true, "id");
    public static final Property<Usage> counterType = new Property<>(__INSTANCE, 1, 1, String.class, "counterType");
    public static final Property<Usage> counterCategory = new Property<>(__INSTANCE, 2, 2, String.class, "counterCategory");
    public static final Property<Usage> counterName = new Property<>(__INSTANCE, 3, 3, String.class, "counterName");
    public static final Property<Usage> counterUnit = new Property<>(__INSTANCE, 4, 4, String.class, "counterUnit");
    public static final Property<Usage> amountTotal = new Property<>(__INSTANCE, 5, 5, double.class, "amountTotal");
    public static final Property<Usage> amountUsed = new Property<>(__INSTANCE, 6, 6, double.class, "amountUsed");
    public static final Property<Usage> amountRemaining = new Property<>(__INSTANCE, 7, 7, double.class, "amountRemaining");
    /**
     * This is the only amount typed as boxed Double rather than primitive double, so the entity
     * field can hold null.
     */
    public static final Property<Usage> amountRolloverOptional = new Property<>(__INSTANCE, 8, 8, Double.class, "amountRolloverOptional");
    public static final Property<Usage> productAddedDateTime = new Property<>(__INSTANCE, 9, 9, String.class, "productAddedDateTime");
    public static final Property<Usage> expires = new Property<>(__INSTANCE, 10, 10, String.class, "expires");
    public static final Property<Usage> unlimited = new Property<>(__INSTANCE, 11, 11, int.class, "unlimited");
    public static final Property<Usage> productId = new Property<>(__INSTANCE, 12, 12, String.class, "productId");
    public static final Property<Usage> productOptionId = new Property<>(__INSTANCE, 13, 13, String.class, "productOptionId");
    public static final Property<Usage> productCountryCode = new Property<>(__INSTANCE, 14, 14, String.class, "productCountryCode");
    public static final Property<Usage> includedCountriesCsv = new Property<>(__INSTANCE, 15, 15, String.class, "includedCountriesCsv");
    public static final Property<Usage> description = new Property<>(__INSTANCE, 16, 16, String.class, "description");

    /**
     * The entries follow the ordinals 0 to 16 given above. Keep them in that order when adding a
     * property.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Usage>[] __ALL_PROPERTIES = new Property[]{
            id,
            counterType,
            counterCategory,
            counterName,
            counterUnit,
            amountTotal,
            amountUsed,
            amountRemaining,
            amountRolloverOptional,
            productAddedDateTime,
            expires,
            unlimited,
            productId,
            productOptionId,
            productCountryCode,
            includedCountriesCsv,
            description
    };

    /**
     * getIdProperty returns this alias, so the id field is both in the full list and the
     * designated key.
     */
    public static final Property<Usage> __ID_PROPERTY = id;

    @Override
    public Class<Usage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public CursorFactory<Usage> getCursorFactory() {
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
    public IdGetter<Usage> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<Usage> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<Usage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * getIdGetter returns this, and it reads the key through the entity's own getId.
     * UserInfoIdGetter does the same for UserInfo.
     */
    static final class UsageIdGetter implements IdGetter<Usage> {
        @Override
        public long getId(Usage object) {
            return object.getId();
        }
    }
}
