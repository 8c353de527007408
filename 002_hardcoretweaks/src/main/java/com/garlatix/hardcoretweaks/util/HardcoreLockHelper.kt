package com.garlatix.hardcoretweaks.util

import java.lang.reflect.Field
import java.util.HashSet
import java.util.function.BiConsumer

/**
 * Best-effort "lock this world creation screen to HARDCORE" utility.
 *
 * Prevents the player from toggling the game mode away from Hardcore.
 *
 * Uses reflection rather than exact mapping names.
 */
object HardcoreLockHelper {

    /**
     * Attempt to (re)assert hardcore-only game mode.
     */
    fun reLock(screen: Any) {
        traverseFields(screen) { f, o ->
            val fNameLower = f.name.lowercase()
            val t = f.type

            // Hardcore always on if we can find it
            if (t == java.lang.Boolean.TYPE && (fNameLower == "hardcore" || fNameLower.contains("hardcore"))) {
                setField(f, o, true)
            }

            // Force GameType fields to SURVIVAL
            if (t.name.contains("GameType") && t.isEnum) {
                getEnumConstant(t, "SURVIVAL")?.let { survival ->
                    setField(f, o, survival)
                }
            }
        }

        // force SelectedGameMode fields to HARDCORE
        traverseFields(screen) { f, o ->
            val tName = f.type.name
            if (tName.contains("SelectedGameMode")) {
                getEnumConstant(f.type, "HARDCORE")?.let { hardcore ->
                    setField(f, o, hardcore)
                }
            }
        }

        // Traverse `children()` and lock the game mode `CycleButton`
        try {
            // Only public no-argument children() is found. If the screen has none, no widget is
            // touched.
            val childrenMethod = screen.javaClass.methods.find { it.name == "children" && it.parameterCount == 0 }
            val children = childrenMethod?.invoke(screen) as? Iterable<*> ?: return

            for (child in children) {
                if (child == null) continue
                val cClass = child.javaClass
                val cName = cClass.name
                
                // Identify CycleButton
                if (cName.contains("CycleButton")) {
                     // Try to get value method
                     val getValue = cClass.methods.find { it.name == "getValue" && it.parameterCount == 0 }
                     // Buttons without getValue, or with a null value, are skipped.
                     val value = getValue?.invoke(child) ?: continue
                     
                     // Check if it's GameMode
                     val vClass = value.javaClass
                     val vName = vClass.name
                     // Game-mode buttons are recognised only by the value's class name.
                     if (vName.contains("SelectedGameMode") || vName.contains("GameType")) {
                         val setValue = cClass.methods.find { it.name == "setValue" && it.parameterCount == 1 }
                         
                         // Set to HARDCORE
                         getEnumConstant(vClass, "HARDCORE")?.let { h ->
                             setValue?.invoke(child, h)
                         }
                         
                         // Disable interaction using Reflection
                         val activeField = findField(cClass, "active")
                         if (activeField != null) {
                             activeField.isAccessible = true
                             try {
                                 activeField.setBoolean(child, false)
                             } catch (_: Exception) {}
                         }
                         // Only the first matching game-mode button is locked.
                         break
                     }
                }
            }
        } catch (_: Exception) {}
    }

    // Helper to find field in hierarchy
    private fun findField(clazz: Class<*>, name: String): Field? {
        var cur: Class<*>? = clazz
        // Walks superclasses up to, but not including, Object. Returns an accessible field, or
        // null if no class declares the name.
        while (cur != null && cur != Any::class.java) {
            try {
                val f = cur.getDeclaredField(name)
                f.isAccessible = true
                return f
            } catch (_: NoSuchFieldException) {
                cur = cur.superclass
            }
        }
        return null
    }

    private fun traverseFields(root: Any, action: BiConsumer<Field, Any>) {
        val visited = HashSet<Int>()
        traverse(root, root.javaClass, 0, visited, action)
    }

    private fun traverse(owner: Any, clazz: Class<*>, depth: Int, visited: HashSet<Int>, action: BiConsumer<Field, Any>) {
        if (depth > 4) return // Depth limit
        val id = System.identityHashCode(owner)
        // An owner whose identity hash was already recorded is not walked again, which stops
        // reference cycles. Only the step to a superclass walks the same owner once more.
        if (!visited.add(id)) return // Cycle detection

        for (f in clazz.declaredFields) {
            f.isAccessible = true
            try {
                action.accept(f, owner)
            } catch (_: Exception) {}

            // Recurse into objects
            try {
                val t = f.type
                // Skips primitives, String, java.* types and net.minecraft.class_ types, going by
                // each field's declared type.
                if (!t.isPrimitive && !t.name.startsWith("java.") && !t.name.startsWith("net.minecraft.class_") && t != String::class.java) {
                     val v = f.get(owner) ?: continue
                     if (v is Iterable<*>) {
                         for (item in v) {
                             // Each item of an Iterable is walked using its runtime class.
                             if (item != null) traverse(item, item.javaClass, depth + 1, visited, action)
                         }
                     } else {
                         // Plain objects are walked by the field's declared type, so fields that
                         // exist only on a subclass are not seen.
                         traverse(v, t, depth + 1, visited, action)
                     }
                }
            } catch (_: Exception) {}
        }
        val sup = clazz.superclass
        if (sup != null && sup != Any::class.java) {
            // The same owner is walked again for its superclass's fields, so it leaves the set.
            visited.remove(id)
            traverse(owner, sup, depth + 1, visited, action)
        }
    }

    private fun setField(f: Field, o: Any, v: Any?) {
        // Failed writes, such as type mismatches or final fields, are silently ignored.
        try { f.set(o, v) } catch (_: Exception) {}
    }

    /**
     * Returns the static field of the enum's own type with this name, or null if none exists or it
     * cannot be read.
     */
    private fun getEnumConstant(enumClass: Class<*>, name: String): Any? {
        try {
            for (f in enumClass.declaredFields) {
                if (f.type == enumClass && f.name == name) {
                    f.isAccessible = true
                    return f.get(null)
                }
            }
        } catch (_: Exception) {}
        return null
    }
}
