/*
 * Pairs an app's display label with its package name; the label can be reassigned while the
 * package name is fixed, and both take part in equality and hashing.
 */
package app.actions;

import utils.PanelUtils;

public final class AppEntry {
   public String label;
   public final String packageName;

   public AppEntry(String label, String pkgName)
   {
      PanelUtils.checkParameterIsNotNull(label, "label");
      PanelUtils.checkParameterIsNotNull(pkgName, "pkgName");
      this.label = label;
      this.packageName = pkgName;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other)
      {
         return true;
      }
      if (!(other instanceof AppEntry))
      {
         return false;
      }
      AppEntry anAppEntry = (AppEntry) other;
      if (!PanelUtils.areEqual(this.label, anAppEntry.label))
      {
         return false;
      }
      if (!PanelUtils.areEqual(this.packageName, anAppEntry.packageName))
      {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Hash is label*31 + packageName, over the same two fields equals compares.
      return this.packageName.hashCode() + (this.label.hashCode() * 31);
   }

   @Override
   public final String toString() {
      // Renders as package#label followed by a newline.
      return "" + this.packageName + "#" + this.label + "\n";
   }
}
