/*
 * Describes the ProductComponent entity to ObjectBox. It holds the entity's database name and
 * entity ID, its seven Property objects, the ID property, the ID getter and the cursor factory.
 * The static block builds every Property against the single __INSTANCE. ProductComponentCursor
 * copies the property IDs from these objects into its __ID_ constants, so put writes exactly the
 * IDs declared here. The product RelationInfo joins productId to TopUpProductV2 and reads the
 * ToOne straight from the entity.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class ProductComponent_ implements EntityInfo<ProductComponent> {

    public static final String __DB_NAME = "ProductComponent";

    public static final int __ENTITY_ID = 22;

    public static final String __ENTITY_NAME = "ProductComponent";

    public static final Class<ProductComponent> __ENTITY_CLASS = ProductComponent.class;

    /**
     * The store asks this factory for a ProductComponentCursor on each transaction.
     */
    public static final CursorFactory<ProductComponent> __CURSOR_FACTORY = new ProductComponentCursor.Factory();

    static final ProductComponentIdGetter __ID_GETTER = new ProductComponentIdGetter();

    /**
     * Static initialisers run in textual order, so __INSTANCE is already set when the static block
     * below passes it to every Property.
     */
    public static final ProductComponent_ __INSTANCE = new ProductComponent_();

    public static final Property<ProductComponent> id;

    public static final Property<ProductComponent> dbTopupProductId;

    public static final Property<ProductComponent> counterType;

    public static final Property<ProductComponent> amount;

    public static final Property<ProductComponent> unit;

    public static final Property<ProductComponent> unlimited;

    public static final Property<ProductComponent> productId;

    public static final Property<ProductComponent>[] __ALL_PROPERTIES;

    public static final Property<ProductComponent> __ID_PROPERTY;

    public static final RelationInfo<ProductComponent, TopUpProductV2> product;

    static {
        // The arguments are the owner, the ordinal, the property ID, the type and the name, and
        // true plus "id" mark the ID property and its database name. The ordinal follows the array
        // position, while the property ID does not; id has ordinal 0 but property ID 6.
        id = new Property<>(__INSTANCE, 0, 6, long.class, "id", true, "id");
        dbTopupProductId = new Property<>(__INSTANCE, 1, 1, long.class, "dbTopupProductId");
        counterType = new Property<>(__INSTANCE, 2, 2, String.class, "counterType");
        amount = new Property<>(__INSTANCE, 3, 3, int.class, "amount");
        unit = new Property<>(__INSTANCE, 4, 4, String.class, "unit");
        unlimited = new Property<>(__INSTANCE, 5, 5, String.class, "unlimited");
        // This property holds the stored target ID of the product relation, and the cursor fills
        // it from product.getTargetId().
        productId = new Property<>(__INSTANCE, 6, 7, long.class, "productId", true);
        // Each property's ordinal must equal its position in this array.
        __ALL_PROPERTIES = new Property[]{
                id,
                dbTopupProductId,
                counterType,
                amount,
                unit,
                unlimited,
                productId
        };
        __ID_PROPERTY = id;
        // Ties this entity to TopUpProductV2 through productId. The anonymous getter hands
        // ObjectBox the entity's ToOne field, with no copy.
        product = new RelationInfo<>(__INSTANCE, TopUpProductV2_.__INSTANCE, productId, new ToOneGetter<ProductComponent>() {
            @Override
            public ToOne<TopUpProductV2> getToOne(ProductComponent entity) {
                return entity.product;
            }
        });
    }

    @Override
    public Class<ProductComponent> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<ProductComponent>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ProductComponent> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ProductComponent> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ProductComponent> getCursorFactory() {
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
     * Reads the ID of an entity.
     */
    static final class ProductComponentIdGetter implements IdGetter<ProductComponent> {
        @Override
        public long getId(ProductComponent object) {
            return object.getId();
        }
    }
}
