/*
 * When the config lock is on, the world creation screen is pushed into hardcore survival by
 * reflection. Each of the three hooks hands a lambda to one shared depth-limited walk over the
 * screen's object graph. The constructor hook runs first, then the two init hooks on every init
 * call. Fields and widgets are matched only by substrings of their names or class names, and
 * failed reads or writes are mostly swallowed, so a miss leaves the screen unchanged rather than
 * crashing.
 */
package com.garlatix.hardcoretweaks.mixin;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.HardcoreTweaksFabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Locks the world creation screen to hardcore mode when enabled in the config.
 *
 * 1. Constructor: Set hardcore boolean fields to true and game type fields to SURVIVAL.
 * 2. init() HEAD: Find the SelectedGameMode field and replace it with HARDCORE if different.
 * 3. init() RETURN: Find the game mode CycleButton via children() and disable it.
 */
@Mixin(targets = "net.minecraft.client.gui.screens.worldselection.CreateWorldScreen", remap = false)
public abstract class CreateWorldScreenMixin {

    /**
     * Runs after construction, so the values written here overwrite whatever the constructor set
     * up.
     */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void onConstruct(CallbackInfo ci) {
        if (!Config.INSTANCE.getLockHardcoreMode()) return;
        traverseFields(this, (field, owner) -> {
            String name = field.getName().toLowerCase();
            Class<?> type = field.getType();
            // Hardcore boolean field
            if ((type == boolean.class || type == Boolean.class)
                    && (name.equals("hardcore") || name.contains("hardcore"))) {
                // setField discards any exception, so a field that refuses the write keeps its old
                // value.
                setField(field, owner, true);
            }
            // Game mode field -> survival
            if (type.getName().contains("GameType") && isEnumType(type)) {
                Object survival = getEnumConstant(type, "SURVIVAL");
                if (survival != null) {
                    setField(field, owner, survival);
                }
            }
        });
    }

    /**
     * Runs before init builds its widgets, so the mode they are built from is already hardcore.
     */
    @Inject(method = "init", at = @At("HEAD"), remap = false)
    private void onInitHead(CallbackInfo ci) {
        if (!Config.INSTANCE.getLockHardcoreMode()) return;
        traverseFields(this, (field, owner) -> {
            if (field.getType().getName().contains("SelectedGameMode")) {
                // Null when the matched type has no static HARDCORE of its own type, in which case
                // the field is left alone.
                Object hardcore = getHardcoreEnum(field.getType());
                if (hardcore != null) {
                    Object current = getField(field, owner);
                    // Identity comparison is enough for enum constants, and skipping equal values
                    // keeps the log line to real switches.
                    if (current != hardcore) {
                        setField(field, owner, hardcore);
                        HardcoreTweaksFabric.LOGGER.info("[Mixin] init() HEAD — switched {} to HARDCORE", field.getName());
                    }
                }
            }
        });
    }

    /**
     * Runs after init, when the widgets exist and can be searched.
     */
    @Inject(method = "init", at = @At("RETURN"), remap = false)
    private void onInitReturn(CallbackInfo ci) {
        if (!Config.INSTANCE.getLockHardcoreMode()) return;
        try {
            // getMethod sees only public methods, inherited ones included, so children is resolved
            // on the runtime screen class.
            Method childrenMethod = getClass().getMethod("children");
            @SuppressWarnings("unchecked")
            Iterable<?> children = (Iterable<?>) childrenMethod.invoke(this);
            for (Object child : children) {
                Class<?> childClass = child.getClass();
                // A CycleButton is recognised as the game mode button only by the class of its
                // current value, checked below.
                if (!childClass.getName().contains("CycleButton")) continue;
                Method getValue = childClass.getMethod("getValue");
                Object value = getValue.invoke(child);
                if (value == null) continue;
                Class<?> valueClass = value.getClass();
                if (!valueClass.getName().contains("SelectedGameMode") &&
                        !valueClass.getName().contains("GameType")) continue;
                // Disable the button
                Field activeField = findField(childClass, "active");
                if (activeField != null) {
                    activeField.setAccessible(true);
                    activeField.set(child, false);
                    HardcoreTweaksFabric.LOGGER.info("[Mixin] init() RETURN — button disabled");
                    // Returns after the first match, so at most one button is disabled per init.
                    return;
                }
            }
        } catch (Exception e) {
            // Any reflection failure ends the search for this init call, and only the message is
            // logged.
            HardcoreTweaksFabric.LOGGER.error("[Mixin] init() RETURN error: {}", e.getMessage());
        }
    }

    @Unique
    private static void traverseFields(Object root, BiConsumer<Field, Object> action) {
        // Each walk starts at depth 0 with a fresh identity set, so hooks do not share visited
        // state.
        traverse(root, root.getClass(), 0, new HashSet<>(), action);
    }

    @Unique
    private static void traverse(Object owner, Class<?> clazz, int depth, HashSet<Integer> visited,
                                 BiConsumer<Field, Object> action) {
        // Each object is entered at most once, keyed by identity hash, which also stops cycles;
        // only its superclass step enters it again.
        // Depth counts both field and superclass steps, so at most five levels are walked.
        if (depth > 4 || !visited.add(System.identityHashCode(owner))) return;

        // Only fields declared by this class are listed, static ones included; inherited fields
        // come from the superclass step at the end.
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            // Try action with current owner
            try { action.accept(field, owner); } catch (Exception ignored) {}

            // Traverse into this field's value if it's a class we understand
            try {
                Class<?> type = field.getType();
                // Fields of these types are still passed to the action but are never descended
                // into. Iterables and maps from java.* are still walked below.
                if (type.isPrimitive() || (type.getName().startsWith("java.")
                        && !Iterable.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)) ||
                        type.getName().startsWith("net.minecraft.class_") ||
                        type == String.class) continue;

                // For a static field the owner argument is ignored and the shared static value is
                // read.
                Object value = field.get(owner);
                if (value != null) {
                    // Descends using the declared field type, so fields that only a runtime
                    // subclass adds are not visited; collection items below use their runtime
                    // class instead.
                    traverse(value, type, depth + 1, visited, action);
                }
                // Check iterables
                if (value instanceof Iterable<?> iter) {
                    for (Object item : iter) {
                        if (item != null) {
                            traverse(item, item.getClass(), depth + 1, visited, action);
                        }
                    }
                } else if (value instanceof Map<?, ?> map) {
                    for (Object item : map.values()) {
                        if (item != null) {
                            traverse(item, item.getClass(), depth + 1, visited, action);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }

        // Also traverse superclass fields; the same owner leaves the set to be entered again.
        Class<?> sup = clazz.getSuperclass();
        // Stops before Object, and interface types end here because their superclass is null.
        if (sup != null && sup != Object.class) {
            // The owner's identity is removed so the superclass step passes the visited check and
            // re-adds it.
            visited.remove(System.identityHashCode(owner));
            traverse(owner, sup, depth + 1, visited, action);
        }
    }

    @Unique
    private static Object getField(Field f, Object o) {
        // Returns null on any failure, so the init HEAD hook treats an unreadable field as not yet
        // hardcore and tries the write.
        try { return f.get(o); } catch (Exception e) { return null; }
    }

    @Unique
    private static void setField(Field f, Object o, Object v) {
        try { f.set(o, v); } catch (Exception ignored) {}
    }

    @Unique
    private static Object getHardcoreEnum(Class<?> enumClass) {
        try {
            // Picks the static field whose type is the enum itself and whose name is HARDCORE;
            // get(null) reads that constant.
            for (Field f : enumClass.getDeclaredFields()) {
                if (f.getType() == enumClass && "HARDCORE".equals(f.getName())) {
                    f.setAccessible(true);
                    return f.get(null);
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    @Unique
    private static boolean isEnumType(Class<?> clazz) {
        return clazz.isEnum();
    }

    @Unique
    private static Object getEnumConstant(Class<?> enumClass, String name) {
        try {
            // Same lookup as getHardcoreEnum with a caller-given name; null when no such constant
            // exists or reading fails.
            for (Field f : enumClass.getDeclaredFields()) {
                if (f.getType() == enumClass && name.equals(f.getName())) {
                    f.setAccessible(true);
                    return f.get(null);
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    @Unique
    private static Field findField(Class<?> clazz, String name) {
        Class<?> c = clazz;
        // Returns the declaration nearest the given class; null when no class below Object
        // declares the name.
        while (c != null && c != Object.class) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
