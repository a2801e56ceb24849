/*
 * Describes the LocalPromoCode entity to ObjectBox: its names, numeric entity id, five typed
 * properties, id property, id getter and cursor factory. These are held in static fields and
 * returned by the EntityInfo methods. The ids here must agree with the LocalPromoCode entry built
 * in MyObjectBox, which is entity 29 with property ids 1 to 5.
 */
package no.fennerel.ocmc.mycall;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "LocalPromoCode". Can be used for QueryBuilder and for referencing DB column names.
 */
public final class LocalPromoCode_ implements EntityInfo<LocalPromoCode> {

    public static final String __DB_NAME = "LocalPromoCode";

    public static final int __ENTITY_ID = 29;

    public static final String __ENTITY_NAME = "LocalPromoCode";

    public static final Class<LocalPromoCode> __ENTITY_CLASS = LocalPromoCode.class;

    public static final CursorFactory<LocalPromoCode> __CURSOR_FACTORY = new LocalPromoCodeCursor.Factory();

    static final LocalPromoCodeIdGetter __ID_GETTER = new LocalPromoCodeIdGetter();

    /**
     * Must stay above the Property fields below, because static fields initialize in order and
     * each Property is handed this instance; if it were moved below them, they would receive null.
     */
    public final static LocalPromoCode_ __INSTANCE = new LocalPromoCode_();

    /**
     * The arguments are the entity info, an index matching the property's place in
     * __ALL_PROPERTIES, the property id shared with the model and the cursor, the field type and
     * the name. The extra true marks this as the id property, with database name id.
     */
    public final static Property<LocalPromoCode> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<LocalPromoCode> promoCode = new Property<>(__INSTANCE, 1, 2, String.class, "promoCode");

    public final static Property<LocalPromoCode> expiryDate = new Property<>(__INSTANCE, 2, 3, Date.class, "expiryDate");

    public final static Property<LocalPromoCode> offerId = new Property<>(__INSTANCE, 3, 4, String.class, "offerId");

    public final static Property<LocalPromoCode> msisdn = new Property<>(__INSTANCE, 4, 5, String.class, "msisdn");

    @SuppressWarnings("unchecked")
    public final static Property<LocalPromoCode>[] __ALL_PROPERTIES = new Property[]{
            id,
            promoCode,
            expiryDate,
            offerId,
            msisdn
    };

    public final static Property<LocalPromoCode> __ID_PROPERTY = id;

    @Override
    public Class<LocalPromoCode> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<LocalPromoCode>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LocalPromoCode> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LocalPromoCode> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LocalPromoCode> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the id straight from the entity; a null entity throws NullPointerException.
     */
    static final class LocalPromoCodeIdGetter implements IdGetter<LocalPromoCode> {
        @Override
        public long getId(LocalPromoCode object) {
            return object.getId();
        }
    }

}
