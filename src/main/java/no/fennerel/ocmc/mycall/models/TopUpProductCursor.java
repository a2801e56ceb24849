/*
 * Writes TopUpProduct objects into an ObjectBox store. There are ten string fields and more
 * scalars than one native collect call can take, so put splits the write over four calls on the
 * same cursor. The first call opens the put and the last completes it. Only the last call carries
 * the entity ID, and its return value is the assigned ID copied back onto the object. The property
 * IDs come from TopUpProduct_, and Factory lets the store create this cursor per transaction.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TopUpProductCursor extends Cursor<TopUpProduct> {
    private static final TopUpProduct_.TopUpProductIdGetter ID_GETTER = TopUpProduct_.__ID_GETTER;

    /**
     * Each constant caches a property ID from TopUpProduct_, and passing 0 in its place tells the
     * native side to skip that slot.
     */
    private static final int __ID_productId = TopUpProduct_.productId.id;
    private static final int __ID_name = TopUpProduct_.name.id;
    private static final int __ID_descriptionInternal = TopUpProduct_.descriptionInternal.id;
    private static final int __ID_amountPrice = TopUpProduct_.amountPrice.id;
    private static final int __ID_amountBonus = TopUpProduct_.amountBonus.id;
    private static final int __ID_amountOptionId = TopUpProduct_.amountOptionId.id;
    private static final int __ID_amountDescription = TopUpProduct_.amountDescription.id;
    private static final int __ID_isVisible = TopUpProduct_.isVisible.id;
    private static final int __ID_topUpCategory = TopUpProduct_.topUpCategory.id;
    private static final int __ID_topUpOrder = TopUpProduct_.topUpOrder.id;
    private static final int __ID_isCashProduct = TopUpProduct_.isCashProduct.id;
    private static final int __ID_disallowAltPayment = TopUpProduct_.disallowAltPayment.id;
    private static final int __ID_productGroupId = TopUpProduct_.productGroupId.id;
    private static final int __ID_productGroup = TopUpProduct_.productGroup.id;
    private static final int __ID_description = TopUpProduct_.description.id;
    private static final int __ID_price = TopUpProduct_.price.id;
    private static final int __ID_priceAsInt = TopUpProduct_.priceAsInt.id;
    private static final int __ID_bonus = TopUpProduct_.bonus.id;
    private static final int __ID_productOptionId = TopUpProduct_.productOptionId.id;
    private static final int __ID_productAmountDesc = TopUpProduct_.productAmountDesc.id;
    private static final int __ID_productSpec = TopUpProduct_.productSpec.id;

    public TopUpProductCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TopUpProduct_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TopUpProduct entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database.
     *
     * @param entity Entity to put.
     * @return The ID/key of the given object.
     */
    @Override
    public final long put(TopUpProduct entity) {
        String productId = entity.getProductId();
        // A null string turns its ID into 0, so the value is not written; for example, a null name
        // makes __id2 equal 0.
        int __id1 = productId != null ? __ID_productId : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String descriptionInternal = entity.getDescriptionInternal();
        int __id3 = descriptionInternal != null ? __ID_descriptionInternal : 0;
        String amountDescription = entity.getAmountDescription();
        int __id10 = amountDescription != null ? __ID_amountDescription : 0;

        // Flag 1 opens a multi-call put. The key is 0 because only the final call supplies the
        // entity ID. This call carries four of the ten strings.
        collect400000(cursor, 0, 1, __id1, productId, __id2, name, __id3, descriptionInternal, __id10, amountDescription);
        String topUpCategory = entity.getTopUpCategory();
        int __id8 = topUpCategory != null ? __ID_topUpCategory : 0;
        String productGroupId = entity.getProductGroupId();
        int __id12 = productGroupId != null ? __ID_productGroupId : 0;
        String productGroup = entity.getProductGroup();
        int __id14 = productGroup != null ? __ID_productGroup : 0;
        String description = entity.getDescription();
        int __id15 = description != null ? __ID_description : 0;

        // Flag 0 marks a middle call that adds four more strings to the same pending put.
        collect400000(cursor, 0, 0, __id8, topUpCategory, __id12, productGroupId, __id14, productGroup, __id15, description);
        String productAmountDesc = entity.getProductAmountDesc();
        int __id20 = productAmountDesc != null ? __ID_productAmountDesc : 0;
        String productSpec = entity.getProductSpec();
        int __id21 = productSpec != null ? __ID_productSpec : 0;

        // This call carries the last two strings and the scalar fields that fit this call's slot
        // layout. Unused slots get ID 0 with null or zero, and the return value is ignored.
        collect313311(cursor, 0, 0, __id20, productAmountDesc, __id21, productSpec, 0, null, 0, null, __ID_amountOptionId, entity.getAmountOptionId(), __ID_isVisible, entity.isVisible(), __ID_topUpOrder, entity.getTopUpOrder(), __ID_isCashProduct, entity.isCashProduct(), __ID_disallowAltPayment, entity.getDisallowAltPayment(), __ID_priceAsInt, entity.getPriceAsInt(), 0, 0, __ID_amountPrice, entity.getAmountPrice());
        // Flag 2 completes the put. Only this call passes entity.getId(), and the ID it returns is
        // the one the store assigned. The remaining slots are filled by the productOptionId,
        // amountBonus, price and bonus values.
        long __assignedId = collect002033(cursor, entity.getId(), 2, __ID_productOptionId, entity.getProductOptionId(), 0, 0, 0, 0, 0, 0, 0, 0, __ID_amountBonus, entity.getAmountBonus(), __ID_price, entity.getPrice(), __ID_bonus, entity.getBonus());
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<TopUpProduct> {
        @Override
        public Cursor<TopUpProduct> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TopUpProductCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
