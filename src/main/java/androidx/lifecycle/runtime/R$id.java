/*
 * Gives the runtime package the same view_tree_lifecycle_owner id value as the ktx package.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131297133;
}
