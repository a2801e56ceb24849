/*
 * Writes TopUpProductV2 objects into an ObjectBox store. put splits the fourteen string fields and
 * the scalars over six collect calls on one cursor. Flag 1 opens the put, flag 0 continues it and
 * flag 2 on the last call completes it, passing the entity ID and returning the assigned ID. The
 * nullable boxed popularity and optionId are guarded before unboxing. After the ID is set, the
 * entity is attached to the store and its ToMany components are applied. Factory lets the store
 * create this cursor per transaction.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TopUpProductV2Cursor extends Cursor<TopUpProductV2> {
    private static final TopUpProductV2_.TopUpProductV2IdGetter ID_GETTER = TopUpProductV2_.__ID_GETTER;

    /**
     * Each constant caches a property ID from TopUpProductV2_ for the collect calls, where 0 means
     * the slot is skipped.
     */
    private static final int __ID_productId = TopUpProductV2_.productId.id;
    private static final int __ID_name = TopUpProductV2_.name.id;
    private static final int __ID_descriptionInternal = TopUpProductV2_.descriptionInternal.id;
    private static final int __ID_amountPrice = TopUpProductV2_.amountPrice.id;
    private static final int __ID_amountBonus = TopUpProductV2_.amountBonus.id;
    private static final int __ID_amountOptionId = TopUpProductV2_.amountOptionId.id;
    private static final int __ID_amountDescription = TopUpProductV2_.amountDescription.id;
    private static final int __ID_isVisible = TopUpProductV2_.isVisible.id;
    private static final int __ID_topUpCategory = TopUpProductV2_.topUpCategory.id;
    private static final int __ID_topUpOrder = TopUpProductV2_.topUpOrder.id;
    private static final int __ID_isCashProduct = TopUpProductV2_.isCashProduct.id;
    private static final int __ID_disallowAltPayment = TopUpProductV2_.disallowAltPayment.id;
    private static final int __ID_productGroupId = TopUpProductV2_.productGroupId.id;
    private static final int __ID_productGroup = TopUpProductV2_.productGroup.id;
    private static final int __ID_description = TopUpProductV2_.description.id;
    private static final int __ID_price = TopUpProductV2_.price.id;
    private static final int __ID_priceAsInt = TopUpProductV2_.priceAsInt.id;
    private static final int __ID_bonus = TopUpProductV2_.bonus.id;
    private static final int __ID_productOptionId = TopUpProductV2_.productOptionId.id;
    private static final int __ID_productAmountDesc = TopUpProductV2_.productAmountDesc.id;
    private static final int __ID_productSpec = TopUpProductV2_.productSpec.id;
    private static final int __ID_userPrice = TopUpProductV2_.userPrice.id;
    private static final int __ID_currentPrice = TopUpProductV2_.currentPrice.id;
    private static final int __ID_optionId = TopUpProductV2_.optionId.id;
    private static final int __ID_productPictureUrl = TopUpProductV2_.productPictureUrl.id;
    private static final int __ID_countryCode = TopUpProductV2_.countryCode.id;
    private static final int __ID_popularity = TopUpProductV2_.popularity.id;
    private static final int __ID_includedCountriesCsv = TopUpProductV2_.includedCountriesCsv.id;

    public TopUpProductV2Cursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TopUpProductV2_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TopUpProductV2 entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database.
     *
     * @param entity Entity to put.
     * @return The ID/key of the given object.
     */
    @Override
    public final long put(TopUpProductV2 entity) {
        String productId = entity.getProductId();
        // A null string maps to ID 0 and is left unwritten; for example, a null productId leaves
        // __id1 at 0.
        int __id1 = productId != null ? __ID_productId : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String descriptionInternal = entity.getDescriptionInternal();
        int __id3 = descriptionInternal != null ? __ID_descriptionInternal : 0;
        String amountDescription = entity.getAmountDescription();
        int __id10 = amountDescription != null ? __ID_amountDescription : 0;

        // Flag 1 opens the put with key 0, since only the final call passes the entity ID. Four
        // strings go in each string batch.
        collect400000(cursor, 0, 1, __id1, productId, __id2, name, __id3, descriptionInternal, __id10, amountDescription);
        String topUpCategory = entity.getTopUpCategory();
        int __id8 = topUpCategory != null ? __ID_topUpCategory : 0;
        String productGroupId = entity.getProductGroupId();
        int __id12 = productGroupId != null ? __ID_productGroupId : 0;
        String productGroup = entity.getProductGroup();
        int __id14 = productGroup != null ? __ID_productGroup : 0;
        String description = entity.getDescription();
        int __id15 = description != null ? __ID_description : 0;

        collect400000(cursor, 0, 0, __id8, topUpCategory, __id12, productGroupId, __id14, productGroup, __id15, description);
        String productAmountDesc = entity.getProductAmountDesc();
        int __id20 = productAmountDesc != null ? __ID_productAmountDesc : 0;
        String productSpec = entity.getProductSpec();
        int __id21 = productSpec != null ? __ID_productSpec : 0;
        String productPictureUrl = entity.getProductPictureUrl();
        int __id28 = productPictureUrl != null ? __ID_productPictureUrl : 0;
        String countryCode = entity.getCountryCode();
        int __id29 = countryCode != null ? __ID_countryCode : 0;

        // This is the third string batch, and flag 0 keeps the put open.
        collect400000(cursor, 0, 0, __id20, productAmountDesc, __id21, productSpec, __id28, productPictureUrl, __id29, countryCode);
        String includedCountriesCsv = entity.getIncludedCountriesCsv();
        int __id34 = includedCountriesCsv != null ? __ID_includedCountriesCsv : 0;

        // includedCountriesCsv is the only string left, so the other string slots carry ID 0 and
        // null next to the scalar fields.
        collect313311(cursor, 0, 0, __id34, includedCountriesCsv, 0, null, 0, null, 0, null, __ID_amountOptionId, entity.getAmountOptionId(), __ID_isVisible, entity.isVisible(), __ID_topUpOrder, entity.getTopUpOrder(), __ID_isCashProduct, entity.isCashProduct(), __ID_disallowAltPayment, entity.getDisallowAltPayment(), __ID_priceAsInt, entity.getPriceAsInt(), 0, 0, __ID_amountPrice, entity.getAmountPrice());
        Integer popularity = entity.getPopularity();
        // popularity is a boxed Integer. When it is null, __id30 is 0 and the value passed is 0,
        // so intValue is never called on null; popularity 5 passes __ID_popularity and 5.
        int __id30 = popularity != null ? __ID_popularity : 0;

        collect002033(cursor, 0, 0, __ID_productOptionId, entity.getProductOptionId(), __id30, __id30 != 0 ? popularity.intValue() : 0, 0, 0, 0, 0, 0, 0, __ID_amountBonus, entity.getAmountBonus(), __ID_price, entity.getPrice(), __ID_bonus, entity.getBonus());
        Double optionId = entity.getOptionId();
        // optionId gets the same guard: a null Double gives ID 0 and value 0, and only a non-null
        // one is unboxed with doubleValue.
        int __id31 = optionId != null ? __ID_optionId : 0;

        // Flag 2 completes the put and returns the ID the store assigned to this entity.
        long __assignedId = collect002033(cursor, entity.getId(), 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_userPrice, entity.getUserPrice(), __ID_currentPrice, entity.getCurrentPrice(), __id31, __id31 != 0 ? optionId.doubleValue() : 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        // This runs after setId and attachEntity, so the pending component changes are applied
        // against the owner's assigned ID and its store.
        checkApplyToManyToDb(entity.components, ProductComponent.class);
        return __assignedId;
    }

    /**
     * Gives the entity the store so that its relations, such as components, can resolve later.
     */
    private void attachEntity(TopUpProductV2 entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<TopUpProductV2> {
        @Override
        public Cursor<TopUpProductV2> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TopUpProductV2Cursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
