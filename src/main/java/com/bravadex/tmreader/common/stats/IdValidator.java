/*
 * In debug builds only, checks that the public static final constants in groups of ID tables all
 * hold distinct values, and throws on the first clash. Each checkDuplicateIds call builds its own
 * value-to-field map, so a value may repeat across groups but not within one. Reflection errors
 * other than RuntimeException are logged and swallowed, so the only failure that reaches the
 * caller is the duplicate-ID exception.
 */
package com.bravadex.tmreader.common.stats;

import android.util.Log;

import com.melnetro.android.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 检测统计ID
 * 仅在debug版本下校验id
 */
public final class IdValidator {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public static void init() {
        if (DEBUG) {
            // AudioIds with ChapterIds form one group and ReaderIds with PageIds another; a value
            // shared between the two groups is not reported.
            checkDuplicateIds(AudioIds.class, IdTables.ChapterIds.class);
            checkDuplicateIds(ReaderIds.class, IdTables.PageIds.class);
        }
    }

    private static void checkDuplicateIds(Class<?>... classes) {
        if (classes == null) {
            return;
        }

        try {
            // Keyed by each constant's value through equals and hashCode, so Integer 5 and Long 5
            // count as different keys.
            final Map<Object, Field> map = new HashMap<Object, Field>();
            for (Class<?> cls : classes) {
                final Field[] fields = cls.getDeclaredFields();
                for (final Field field : fields) {
                    // All three modifiers are required; a private, non-static or non-final field
                    // is never checked.
                    int flag = Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
                    if ((field.getModifiers() & flag) == flag) {
                        field.setAccessible(true);
                        // skip serialVersionUID field
                        if ("serialVersionUID".equals(field.getName())) {
                            continue;
                        }
                        // get(null) reads the static value, and put returns the field that held
                        // that value before, so a non-null result means a duplicate.
                        final Field old = map.put(field.get(null), field);
                        if (old != null) {
                            throw new RuntimeException("Duplicated!! value: " + field.get(null)
                                    + " ID: " + describeField(field) + " and ID: " + describeField(old));
                        }
                    }
                }
            }
            final Set<Object> ids = map.keySet();
            // Logs how many distinct values the group holds, along with the values themselves.
            Log.d("WaIDs", "size: " + ids.size() + " values: " + ids);
        } catch (RuntimeException ex) {
            // Rethrown so the duplicate exception reaches the caller; only checked exceptions such
            // as IllegalAccessException fall through to the warning below.
            throw ex;
        } catch (Exception ex) {
            Log.w("WaIDs", "", ex);
        }
    }

    private static String describeField(Field field) {
        return field.getDeclaringClass().getName() + '.' + field.getName();
    }

    /**
     * 自定义事件统计识别码表，仅用来检测重复ID
     */
    public static final class ReaderIds {
    }

    /**
     * 自定义事件统计识别码表，仅用来检测重复ID
     */
    public static final class AudioIds {
    }
}
