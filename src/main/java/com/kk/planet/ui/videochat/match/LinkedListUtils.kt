/*
 * Adds a LinkedList extension that removes and returns the first element, or gives null when the
 * list is empty instead of throwing.
 */
package com.kk.planet.ui.videochat.match

import java.util.LinkedList

fun <T> LinkedList<T>.pollFirstOrNull(): T? = if (isEmpty()) null else removeFirst()
