/*
 * Describes the SimInfo entity to ObjectBox. It holds the entity's database name and entity ID,
 * its four properties, the ID property, the ID getter and the factory for SimInfoCursor. The
 * static block builds each Property against the single __INSTANCE and collects them into
 * __ALL_PROPERTIES. SimInfoCursor reads the property IDs from sim, pin and puk, so editing an ID
 * here changes which slot put writes.
 */
package no.fennerel.ocmc.mycall.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SimInfo_ implements EntityInfo<SimInfo> {

    public static final String __DB_NAME = "SimInfo";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "SimInfo";

    public static final Class<SimInfo> __ENTITY_CLASS = SimInfo.class;

    public static final CursorFactory<SimInfo> __CURSOR_FACTORY = new SimInfoCursor.Factory();

    static final SimInfoIdGetter __ID_GETTER = new SimInfoIdGetter();

    /**
     * Declared before the static block, so the block sees it as non-null when it builds the
     * properties.
     */
    public static final SimInfo_ __INSTANCE = new SimInfo_();

    public static final Property<SimInfo> id;

    public static final Property<SimInfo> sim;

    public static final Property<SimInfo> pin;

    public static final Property<SimInfo> puk;

    public static final Property<SimInfo>[] __ALL_PROPERTIES;

    public static final Property<SimInfo> __ID_PROPERTY;

    static {
        // The arguments are the owner, the ordinal, the property ID, the type and the name, and
        // true plus "id" mark the ID property and its database name.
        id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        sim = new Property<>(__INSTANCE, 1, 2, String.class, "sim");
        pin = new Property<>(__INSTANCE, 2, 3, String.class, "pin");
        puk = new Property<>(__INSTANCE, 3, 4, String.class, "puk");
        // Each ordinal must match its position in this array, from 0 for id to 3 for puk.
        __ALL_PROPERTIES = new Property[]{
                id,
                sim,
                pin,
                puk
        };
        __ID_PROPERTY = id;
    }

    @Override
    public Class<SimInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<SimInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SimInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SimInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SimInfo> getCursorFactory() {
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
    static final class SimInfoIdGetter implements IdGetter<SimInfo> {
        @Override
        public long getId(SimInfo object) {
            return object.getId();
        }
    }
}
