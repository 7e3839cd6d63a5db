// Stand-in for the maker's event-tracking library (com.report): builds the impression of an entity from its fields,
// as the library reads them: posid / posId, goods_id (the resource "goods?id=<id>") and tdata.
package com.report;

import java.lang.reflect.Field;

public class ResImpFactory {

    public static ResImp create(Object entity) {
        ResImp resImp = new ResImp();
        if (entity == null) {
            return resImp;
        }
        resImp.posId = field(entity, "posid");
        if (resImp.posId == null) {
            resImp.posId = field(entity, "posId");
        }
        String goodsId = field(entity, "goods_id");
        resImp.resId = goodsId == null ? null : "goods?id=" + goodsId;
        resImp.tdata = field(entity, "tdata");
        return resImp;
    }

    private static String field(Object entity, String name) {
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(entity);
                return value == null ? null : String.valueOf(value);
            } catch (NoSuchFieldException e) {
                // looked up in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
