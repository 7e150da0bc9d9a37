/*
 * Subclass of ContentFileProvider with no members of its own.
 */
package com.selmerio.devoo_pos;

import unnamed.ContentFileProvider;

public final class PosFileProvider extends ContentFileProvider {
}
