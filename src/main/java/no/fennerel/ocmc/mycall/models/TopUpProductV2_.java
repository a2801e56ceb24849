/*
 * Describes the TopUpProductV2 entity to the ObjectBox store: one shared instance carries the
 * entity name and id, one Property per stored field, the factory that builds TopUpProductV2Cursor
 * objects and a getter that reads an object's id. Queries and cursors refer to fields through
 * these static Property constants. In each constant the second number is its position in
 * __ALL_PROPERTIES and the third is its property id in the store model. The components relation
 * links a product to the ProductComponent rows that point back at it through their productId
 * property. Each EntityInfo method just returns one of the static values.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class TopUpProductV2_ implements io.objectbox.EntityInfo<TopUpProductV2> {

    public final static String __DB_NAME = "TopUpProductV2";

    /**
     * The same entity id that getEntityId returns as a literal, so the two must be changed
     * together.
     */
    public final static int __ENTITY_ID = 16;

    public final static String __ENTITY_NAME = "TopUpProductV2";

    public final static Class<TopUpProductV2> __ENTITY_CLASS = TopUpProductV2.class;

    /**
     * The store asks this factory for a TopUpProductV2Cursor when it needs a cursor over this
     * entity inside a transaction.
     */
    public final static CursorFactory<TopUpProductV2> __CURSOR_FACTORY = new TopUpProductV2Cursor.Factory();

    static final TopUpProductV2IdGetter __ID_GETTER = new TopUpProductV2IdGetter();

    /**
     * __INSTANCE must be declared above the Property fields because each of them passes it as its
     * owning entity. Static fields initialise in text order, so if it were moved below them they
     * would receive null.
     */
    public final static TopUpProductV2_ __INSTANCE = new TopUpProductV2_();

    /**
     * Ordinal 0 but property id 22. The true flag marks this as the primary key, which
     * __ID_PROPERTY and getIdProperty return.
     */
    public final static io.objectbox.Property<TopUpProductV2> id =
        new io.objectbox.Property<>(__INSTANCE, 0, 22, long.class, "id", true, "id");

    public final static io.objectbox.Property<TopUpProductV2> productId =
        new io.objectbox.Property<>(__INSTANCE, 1, 1, String.class, "productId");

    public final static io.objectbox.Property<TopUpProductV2> name =
        new io.objectbox.Property<>(__INSTANCE, 2, 2, String.class, "name");

    public final static io.objectbox.Property<TopUpProductV2> descriptionInternal =
        new io.objectbox.Property<>(__INSTANCE, 3, 3, String.class, "descriptionInternal");

    public final static io.objectbox.Property<TopUpProductV2> amountPrice =
        new io.objectbox.Property<>(__INSTANCE, 4, 4, double.class, "amountPrice");

    public final static io.objectbox.Property<TopUpProductV2> amountBonus =
        new io.objectbox.Property<>(__INSTANCE, 5, 5, double.class, "amountBonus");

    public final static io.objectbox.Property<TopUpProductV2> amountOptionId =
        new io.objectbox.Property<>(__INSTANCE, 6, 6, int.class, "amountOptionId");

    public final static io.objectbox.Property<TopUpProductV2> amountDescription =
        new io.objectbox.Property<>(__INSTANCE, 7, 7, String.class, "amountDescription");

    public final static io.objectbox.Property<TopUpProductV2> isVisible =
        new io.objectbox.Property<>(__INSTANCE, 8, 8, int.class, "isVisible");

    public final static io.objectbox.Property<TopUpProductV2> topUpCategory =
        new io.objectbox.Property<>(__INSTANCE, 9, 9, String.class, "topUpCategory");

    public final static io.objectbox.Property<TopUpProductV2> topUpOrder =
        new io.objectbox.Property<>(__INSTANCE, 10, 10, int.class, "topUpOrder");

    public final static io.objectbox.Property<TopUpProductV2> isCashProduct =
        new io.objectbox.Property<>(__INSTANCE, 11, 11, int.class, "isCashProduct");

    public final static io.objectbox.Property<TopUpProductV2> disallowAltPayment =
        new io.objectbox.Property<>(__INSTANCE, 12, 12, int.class, "disallowAltPayment");

    public final static io.objectbox.Property<TopUpProductV2> productGroupId =
        new io.objectbox.Property<>(__INSTANCE, 13, 13, String.class, "productGroupId");

    public final static io.objectbox.Property<TopUpProductV2> productGroup =
        new io.objectbox.Property<>(__INSTANCE, 14, 14, String.class, "productGroup");

    public final static io.objectbox.Property<TopUpProductV2> description =
        new io.objectbox.Property<>(__INSTANCE, 15, 15, String.class, "description");

    public final static io.objectbox.Property<TopUpProductV2> price =
        new io.objectbox.Property<>(__INSTANCE, 16, 16, double.class, "price");

    public final static io.objectbox.Property<TopUpProductV2> priceAsInt =
        new io.objectbox.Property<>(__INSTANCE, 17, 17, int.class, "priceAsInt");

    public final static io.objectbox.Property<TopUpProductV2> bonus =
        new io.objectbox.Property<>(__INSTANCE, 18, 18, double.class, "bonus");

    public final static io.objectbox.Property<TopUpProductV2> productOptionId =
        new io.objectbox.Property<>(__INSTANCE, 19, 19, int.class, "productOptionId");

    public final static io.objectbox.Property<TopUpProductV2> productAmountDesc =
        new io.objectbox.Property<>(__INSTANCE, 20, 20, String.class, "productAmountDesc");

    public final static io.objectbox.Property<TopUpProductV2> productSpec =
        new io.objectbox.Property<>(__INSTANCE, 21, 21, String.class, "productSpec");

    /**
     * Property id 22 already belongs to the id property, so userPrice has ordinal 22 but id 23.
     * From here on, ordinals and ids no longer match one to one.
     */
    public final static io.objectbox.Property<TopUpProductV2> userPrice =
        new io.objectbox.Property<>(__INSTANCE, 22, 23, double.class, "userPrice");

    public final static io.objectbox.Property<TopUpProductV2> currentPrice =
        new io.objectbox.Property<>(__INSTANCE, 23, 24, double.class, "currentPrice");

    /**
     * optionId is a boxed Double, and popularity below is a boxed Integer, so these two can hold
     * null. Their ids (35 and 36, and 37 for includedCountriesCsv) are out of sequence with their
     * ordinals 24, 27 and 28.
     */
    public final static io.objectbox.Property<TopUpProductV2> optionId =
        new io.objectbox.Property<>(__INSTANCE, 24, 35, Double.class, "optionId");

    public final static io.objectbox.Property<TopUpProductV2> productPictureUrl =
        new io.objectbox.Property<>(__INSTANCE, 25, 25, String.class, "productPictureUrl");

    public final static io.objectbox.Property<TopUpProductV2> countryCode =
        new io.objectbox.Property<>(__INSTANCE, 26, 26, String.class, "countryCode");

    public final static io.objectbox.Property<TopUpProductV2> popularity =
        new io.objectbox.Property<>(__INSTANCE, 27, 36, Integer.class, "popularity");

    public final static io.objectbox.Property<TopUpProductV2> includedCountriesCsv =
        new io.objectbox.Property<>(__INSTANCE, 28, 37, String.class, "includedCountriesCsv");

    /**
     * Each entry's index must equal the ordinal passed to its constructor, from 0 for id to 28 for
     * includedCountriesCsv. Adding a field therefore means appending it with ordinal 29.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<TopUpProductV2>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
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
        productSpec,
        userPrice,
        currentPrice,
        optionId,
        productPictureUrl,
        countryCode,
        popularity,
        includedCountriesCsv
    };

    /**
     * The same object as id; getIdProperty returns it.
     */
    public final static io.objectbox.Property<TopUpProductV2> __ID_PROPERTY = id;

    @Override
    public Class<TopUpProductV2> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<TopUpProductV2>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TopUpProductV2> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Returns a literal instead of __ENTITY_NAME. Both read TopUpProductV2, so they must stay
     * equal, and the same holds for getDbName and __DB_NAME.
     */
    @Override
    public String getEntityName() {
        return "TopUpProductV2";
    }

    @Override
    public IdGetter<TopUpProductV2> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TopUpProductV2> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "TopUpProductV2";
    }

    @Override
    public int getEntityId() {
        return 16;
    }

    /**
     * A to-many backlink from a product to its components. The store finds each ProductComponent
     * whose productId property holds this product's id. The two anonymous getters give the store
     * access to the list on the product and to the ToOne on each component.
     */
    @SuppressWarnings("unchecked")
    public final static RelationInfo<TopUpProductV2, ProductComponent> components =
            new RelationInfo<>(__INSTANCE, ProductComponent_.__INSTANCE,
                    new io.objectbox.internal.ToManyGetter<TopUpProductV2>() {
                @Override
                public List<ProductComponent> getToMany(TopUpProductV2 entity) {
                    return entity.components;
                }
            }, ProductComponent_.productId, new io.objectbox.internal.ToOneGetter<ProductComponent>() {
                @Override
                public ToOne<TopUpProductV2> getToOne(ProductComponent entity) {
                    return entity.product;
                }
            });

    /**
     * Reads the id through the entity's getId method. It is shared as __ID_GETTER and returned by
     * getIdGetter.
     */
    static final class TopUpProductV2IdGetter implements io.objectbox.internal.IdGetter<TopUpProductV2> {

        @Override
        public long getId(TopUpProductV2 object) {
            return object.getId();
        }
    }
}
