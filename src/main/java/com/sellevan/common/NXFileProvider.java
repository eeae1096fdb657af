/*
 * Subclasses FileProvider unchanged, so it can be declared under its own class name.
 */
package com.sellevan.common;

import androidx.core.content.FileProvider;

public class NXFileProvider extends FileProvider {
}
