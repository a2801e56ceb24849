/*
 * Describes the TopUpProduct entity to ObjectBox: one shared instance holds the entity name and id
 * 5, 22 Property constants for the stored fields, the factory for TopUpProductCursor and an id
 * getter. Queries name fields through these constants, getAllProperties gives the store their
 * ordered array and getIdProperty returns the primary key. Its fields match the first 22
 * properties of TopUpProductV2_, with the same ordinals and property ids. It has no relation and
 * none of the later price, option, picture, country, popularity or country-list fields.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TopUpProduct_ implements EntityInfo<TopUpProduct> {

    public final static String __DB_NAME = "TopUpProduct";

    /**
     * The same value that getEntityId returns as a literal, so the two must be changed together.
     */
    public final static int __ENTITY_ID = 5;

    public final static String __ENTITY_NAME = "TopUpProduct";

    public final static Class<TopUpProduct> __ENTITY_CLASS = TopUpProduct.class;

    /**
     * Supplies a TopUpProductCursor when the store opens a cursor on this entity in a transaction.
     */
    public final static CursorFactory<TopUpProduct> __CURSOR_FACTORY = new TopUpProductCursor.Factory();

    static final TopUpProductIdGetter __ID_GETTER = new TopUpProductIdGetter();

    /**
     * Must stay above the Property fields, which pass it as their owner while static fields
     * initialise in text order. Placed below them, they would get null.
     */
    public final static TopUpProduct_ __INSTANCE = new TopUpProduct_();

    /**
     * The primary key: ordinal 0, property id 22, with the true flag. Every other property here
     * uses the same number for ordinal and id, 1 through 21.
     */
    public final static io.objectbox.Property<TopUpProduct> id =
        new io.objectbox.Property<>(__INSTANCE, 0, 22, long.class, "id", true, "id");

    public final static io.objectbox.Property<TopUpProduct> productId =
        new io.objectbox.Property<>(__INSTANCE, 1, 1, String.class, "productId");

    public final static io.objectbox.Property<TopUpProduct> name =
        new io.objectbox.Property<>(__INSTANCE, 2, 2, String.class, "name");

    public final static io.objectbox.Property<TopUpProduct> descriptionInternal =
        new io.objectbox.Property<>(__INSTANCE, 3, 3, String.class, "descriptionInternal");

    public final static io.objectbox.Property<TopUpProduct> amountPrice =
        new io.objectbox.Property<>(__INSTANCE, 4, 4, double.class, "amountPrice");

    public final static io.objectbox.Property<TopUpProduct> amountBonus =
        new io.objectbox.Property<>(__INSTANCE, 5, 5, double.class, "amountBonus");

    public final static io.objectbox.Property<TopUpProduct> amountOptionId =
        new io.objectbox.Property<>(__INSTANCE, 6, 6, int.class, "amountOptionId");

    public final static io.objectbox.Property<TopUpProduct> amountDescription =
        new io.objectbox.Property<>(__INSTANCE, 7, 7, String.class, "amountDescription");

    /**
     * isVisible, and isCashProduct and disallowAltPayment below, are stored as int rather than
     * boolean.
     */
    public final static io.objectbox.Property<TopUpProduct> isVisible =
        new io.objectbox.Property<>(__INSTANCE, 8, 8, int.class, "isVisible");

    public final static io.objectbox.Property<TopUpProduct> topUpCategory =
        new io.objectbox.Property<>(__INSTANCE, 9, 9, String.class, "topUpCategory");

    public final static io.objectbox.Property<TopUpProduct> topUpOrder =
        new io.objectbox.Property<>(__INSTANCE, 10, 10, int.class, "topUpOrder");

    public final static io.objectbox.Property<TopUpProduct> isCashProduct =
        new io.objectbox.Property<>(__INSTANCE, 11, 11, int.class, "isCashProduct");

    public final static io.objectbox.Property<TopUpProduct> disallowAltPayment =
        new io.objectbox.Property<>(__INSTANCE, 12, 12, int.class, "disallowAltPayment");

    public final static io.objectbox.Property<TopUpProduct> productGroupId =
        new io.objectbox.Property<>(__INSTANCE, 13, 13, String.class, "productGroupId");

    public final static io.objectbox.Property<TopUpProduct> productGroup =
        new io.objectbox.Property<>(__INSTANCE, 14, 14, String.class, "productGroup");

    public final static io.objectbox.Property<TopUpProduct> description =
        new io.objectbox.Property<>(__INSTANCE, 15, 15, String.class, "description");

    /**
     * price is a primitive double, so a product whose price field was never assigned is stored as
     * 0.0 rather than null. priceAsInt is a separate int property.
     */
    public final static io.objectbox.Property<TopUpProduct> price =
        new io.objectbox.Property<>(__INSTANCE, 16, 16, double.class, "price");

    public final static io.objectbox.Property<TopUpProduct> priceAsInt =
        new io.objectbox.Property<>(__INSTANCE, 17, 17, int.class, "priceAsInt");

    public final static io.objectbox.Property<TopUpProduct> bonus =
        new io.objectbox.Property<>(__INSTANCE, 18, 18, double.class, "bonus");

    public final static io.objectbox.Property<TopUpProduct> productOptionId =
        new io.objectbox.Property<>(__INSTANCE, 19, 19, int.class, "productOptionId");

    public final static io.objectbox.Property<TopUpProduct> productAmountDesc =
        new io.objectbox.Property<>(__INSTANCE, 20, 20, String.class, "productAmountDesc");

    public final static io.objectbox.Property<TopUpProduct> productSpec =
        new io.objectbox.Property<>(__INSTANCE, 21, 21, String.class, "productSpec");

    /**
     * Array positions must equal the ordinal arguments, 0 through 21, because the ordinal is the
     * index into this array.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<TopUpProduct>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        productId,
        name,
        descriptionInternal,
        amountPrice,
        amountBonus,
        amountOptionId,
        amountDescription,
        isVisible,
        topUpCategory,
        topUpOrder,
        isCashProduct,
        disallowAltPayment,
        productGroupId,
        productGroup,
        description,
        price,
        priceAsInt,
        bonus,
        productOptionId,
        productAmountDesc,
        productSpec
    };

    /**
     * Points to id, which is the property built with the primary-key flag.
     */
    public final static io.objectbox.Property<TopUpProduct> __ID_PROPERTY = id;

    @Override
    public Class<TopUpProduct> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<TopUpProduct>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TopUpProduct> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * A literal that must match __ENTITY_NAME. getDbName likewise must match __DB_NAME.
     */
    @Override
    public String getEntityName() {
        return "TopUpProduct";
    }

    @Override
    public IdGetter<TopUpProduct> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TopUpProduct> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "TopUpProduct";
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    /**
     * Used as __ID_GETTER. It calls the entity's getId.
     */
    static final class TopUpProductIdGetter implements io.objectbox.internal.IdGetter<TopUpProduct> {

        @Override
        public long getId(TopUpProduct object) {
            return object.getId();
        }
    }
}
