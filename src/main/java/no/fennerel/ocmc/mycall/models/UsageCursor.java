/*
 * Writes Usage objects into the ObjectBox store within one transaction. put reads every field from
 * the entity and passes the values to the underlying cursor in four collect calls, in a fixed
 * order. The first call is flagged PUT_FLAG_FIRST, the middle ones 0, and the last
 * PUT_FLAG_COMPLETE, which returns the row id. Property ids are read once from Usage_ into static
 * ints, and the nested Factory builds a cursor for a given transaction.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class UsageCursor extends Cursor<Usage> {
    /**
     * The id getter comes from Usage_, so getId reads ids the same way the entity info does.
     */
    private static final Usage_.UsageIdGetter ID_GETTER = Usage_.__ID_GETTER;

    /**
     * Each property id is read once at class load. A collect slot given 0 instead of one of these
     * ids is not written, which is how null values and unused slots are left out.
     */
    private final static int __ID_counterType = Usage_.counterType.id;
    private final static int __ID_counterCategory = Usage_.counterCategory.id;
    private final static int __ID_counterName = Usage_.counterName.id;
    private final static int __ID_counterUnit = Usage_.counterUnit.id;
    private final static int __ID_productAddedDateTime = Usage_.productAddedDateTime.id;
    private final static int __ID_expires = Usage_.expires.id;
    private final static int __ID_productId = Usage_.productId.id;
    private final static int __ID_productOptionId = Usage_.productOptionId.id;
    private final static int __ID_productCountryCode = Usage_.productCountryCode.id;
    private final static int __ID_includedCountriesCsv = Usage_.includedCountriesCsv.id;
    private final static int __ID_description = Usage_.description.id;
    private final static int __ID_amountTotal = Usage_.amountTotal.id;
    private final static int __ID_unlimited = Usage_.unlimited.id;
    private final static int __ID_amountUsed = Usage_.amountUsed.id;
    private final static int __ID_amountRemaining = Usage_.amountRemaining.id;
    private final static int __ID_amountRolloverOptional = Usage_.amountRolloverOptional.id;

    public UsageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Usage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Usage entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Usage entity) {
        String counterType = entity.getCounterType();
        // A null string passes id 0, so the property is left out rather than stored.
        int __id1 = counterType != null ? __ID_counterType : 0;
        String counterCategory = entity.getCounterCategory();
        int __id2 = counterCategory != null ? __ID_counterCategory : 0;
        String counterName = entity.getCounterName();
        int __id3 = counterName != null ? __ID_counterName : 0;
        String counterUnit = entity.getCounterUnit();
        int __id4 = counterUnit != null ? __ID_counterUnit : 0;
        // PUT_FLAG_FIRST opens the put, and the calls that follow with flag 0 add to it, so this
        // call must come first.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, counterType, __id2, counterCategory, __id3, counterName,
                __id4, counterUnit);

        String productAddedDateTime = entity.getProductAddedDateTime();
        int __id6 = productAddedDateTime != null ? __ID_productAddedDateTime : 0;
        String expires = entity.getExpires();
        int __id7 = expires != null ? __ID_expires : 0;
        String productId = entity.getProductId();
        int __id8 = productId != null ? __ID_productId : 0;
        String productOptionId = entity.getProductOptionId();
        int __id9 = productOptionId != null ? __ID_productOptionId : 0;
        collect400000(cursor, 0, 0, __id6, productAddedDateTime, __id7, expires, __id8, productId, __id9,
                productOptionId);

        String productCountryCode = entity.getProductCountryCode();
        int __id10 = productCountryCode != null ? __ID_productCountryCode : 0;
        String includedCountriesCsv = entity.getIncludedCountriesCsv();
        int __id11 = includedCountriesCsv != null ? __ID_includedCountriesCsv : 0;
        String description = entity.getDescription();
        int __id12 = description != null ? __ID_description : 0;
        // Carries the last three strings, the unlimited value and amountTotal. Every other slot
        // gets id 0 with a zero or null placeholder, so it is ignored.
        collect313311(cursor, 0, 0, __id10, productCountryCode, __id11, includedCountriesCsv, __id12, description, 0, null,
                __ID_unlimited, entity.getUnlimited(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, __ID_amountTotal,
                entity.getAmountTotal());

        // amountRolloverOptional is a boxed Double. When it is null, __id17 is 0, the placeholder
        // 0 is sent instead and doubleValue is never called, which avoids a NullPointerException.
        Double amountRolloverOptional = entity.getAmountRolloverOptional();
        int __id17 = amountRolloverOptional != null ? __ID_amountRolloverOptional : 0;

        // The closing call passes the entity's current id with PUT_FLAG_COMPLETE. It writes
        // amountUsed, amountRemaining and the rollover value, then returns the id of the stored
        // row.
        long __assignedIdOrInsertionId = collect002033(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_amountUsed, entity.getAmountUsed(), __ID_amountRemaining, entity.getAmountRemaining(),
                __id17, __id17 != 0 ? amountRolloverOptional.doubleValue() : 0);
        // Storing the returned id on the entity means a later put of the same object refers to the
        // same row.
        entity.setId(__assignedIdOrInsertionId);

        return __assignedIdOrInsertionId;
    }

    /**
     * Usage_ holds this factory as its cursor factory. Each call wraps the given transaction and
     * native cursor handle in a new UsageCursor.
     */
    static final class Factory implements CursorFactory<Usage> {
        @Override
        public Cursor<Usage> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new UsageCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
