/*
 * Writes SimInfo objects into an ObjectBox store. put sends the three string fields, each with its
 * property ID from SimInfo_, in one native call. It then copies the assigned ID back onto the
 * object. Factory lets the store create this cursor for each transaction.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SimInfoCursor extends Cursor<SimInfo> {
    private static final SimInfo_.SimInfoIdGetter ID_GETTER = SimInfo_.__ID_GETTER;

    private static final int __ID_sim = SimInfo_.sim.id;
    private static final int __ID_pin = SimInfo_.pin.id;
    private static final int __ID_puk = SimInfo_.puk.id;

    public SimInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SimInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SimInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database.
     *
     * @param entity Entity to put.
     * @return The ID/key of the given object.
     */
    @Override
    public final long put(SimInfo entity) {
        String sim = entity.getSim();
        // A null string maps to ID 0, which leaves that property unwritten; for example, a null
        // puk sets __id3 to 0.
        int __id1 = sim != null ? __ID_sim : 0;
        String pin = entity.getPin();
        int __id2 = pin != null ? __ID_pin : 0;
        String puk = entity.getPuk();
        int __id3 = puk != null ? __ID_puk : 0;

        // Flag 3 makes this one call both the start and the end of the put, and every numeric slot
        // is unused and passed as zeros.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, sim, __id2, pin, __id3, puk, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<SimInfo> {
        @Override
        public Cursor<SimInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SimInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

}
