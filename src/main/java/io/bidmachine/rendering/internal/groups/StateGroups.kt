/*
 * Keeps a set of active group names, seeded from the constructor list, which applyCommand changes
 * through prefixed command strings and isActive queries. The name default always reads as active,
 * even if it was never added.
 */
package io.bidmachine.rendering.internal.groups

import java.util.HashSet

internal class StateGroups(initial: List<String>) {

    val entries: List<String> = initial

    val activeGroups = HashSet(initial)

    // "&name" activates a group, "!name" deactivates it; "default" can never be deactivated
    fun applyCommand(command: String) {
        // Strings with any other first character, including an empty string, change nothing.
        synchronized(activeGroups) {
        when {
            command.startsWith("&") -> {
                val group = command.substring(1)
                if (!activeGroups.contains(group)) {
                    activeGroups.add(group)
                }
            }
            command.startsWith("!") -> {
                val group = command.substring(1)
                if (group == "default") return
                activeGroups.remove(group)
            }
        }
        }
    }

    fun isActive(stateGroup: String): Boolean {
        return synchronized(activeGroups) {
            stateGroup == "default" || activeGroups.contains(stateGroup)
        }
    }
}
