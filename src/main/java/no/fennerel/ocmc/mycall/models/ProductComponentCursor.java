/*
 * Writes ProductComponent objects into an ObjectBox store. The property IDs and the ID getter come
 * from ProductComponent_. put first stores a pending product target, so that its ID can be saved.
 * It then passes every field to the native cursor in a single collect call and writes the assigned
 * ID back onto the object. Factory lets the store build this cursor for a transaction.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class ProductComponentCursor extends Cursor<ProductComponent> {
    private static final ProductComponent_.ProductComponentIdGetter ID_GETTER = ProductComponent_.__ID_GETTER;

    /**
     * Each constant caches a property ID from ProductComponent_ for the collect call, where an ID
     * of 0 makes the native side skip that slot.
     */
    private static final int __ID_dbTopupProductId = ProductComponent_.dbTopupProductId.id;
    private static final int __ID_counterType = ProductComponent_.counterType.id;
    private static final int __ID_amount = ProductComponent_.amount.id;
    private static final int __ID_unit = ProductComponent_.unit.id;
    private static final int __ID_unlimited = ProductComponent_.unlimited.id;
    private static final int __ID_productId = ProductComponent_.productId.id;

    public ProductComponentCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ProductComponent_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ProductComponent entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database.
     *
     * @param entity Entity to put.
     * @return The ID/key of the given object.
     */
    @Override
    public final long put(ProductComponent entity) {
        ToOne<TopUpProductV2> product = entity.product;
        // When the ToOne holds a target that still needs storing, it is put first through a
        // TopUpProductV2 cursor, so that getTargetId below returns a real ID. The finally block
        // closes that cursor even if the put throws.
        if (product != null && product.internalRequiresPutTarget()) {
            Cursor<TopUpProductV2> cursorTopUpProductV2 = getRelationTargetCursor(TopUpProductV2.class);
            try {
                product.internalPutTarget(cursorTopUpProductV2);
            } finally {
                cursorTopUpProductV2.close();
            }
        }
        String counterType = entity.getCounterType();
        // A null string gets ID 0, so it is not written; for example, a null counterType leaves
        // __id3 at 0.
        int __id3 = counterType != null ? __ID_counterType : 0;
        String unit = entity.getUnit();
        int __id4 = unit != null ? __ID_unit : 0;
        String unlimited = entity.getUnlimited();
        int __id5 = unlimited != null ? __ID_unlimited : 0;

        // Flag 3 marks this single call as both the start and the end of the put. Unused slots
        // pass ID 0 with a null or zero value.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id3, counterType, __id4, unit, __id5, unlimited, 0, null, __ID_dbTopupProductId, entity.getDbTopupProductId(), __ID_productId, entity.product.getTargetId(), __ID_amount, entity.getAmount(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        // Gives the entity the store so that its relations can resolve later.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(ProductComponent entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<ProductComponent> {
        @Override
        public Cursor<ProductComponent> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ProductComponentCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
