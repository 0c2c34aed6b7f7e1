/*
 * Handles two kinds of taps selected by kind, with data, view and extra holding differently typed
 * objects for each. Kind 0 treats them as a sheet dialog, an image view and an app entry: it
 * dismisses the sheet and launches that entry's package from the image view's context. Any other
 * kind treats them as an entry list, a RecyclerView and a TextView, and scrolls to the first entry
 * whose label starts with the text's first character.
 */
package app.actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sheet.SheetDialog;

import utils.PanelUtils;

import java.util.Iterator;
import java.util.List;

import app.list.AppListFragment;

public final class ActionClickListener implements View.OnClickListener {

   /**
    * Chooses the onClick branch and so how data, view and extra are cast; 0 is the launch case,
    * every other value the scroll case.
    */
   public final int kind;
   public final Object data;
   public final View view;
   public final Object extra;

   public ActionClickListener(Object data, View view, Object extra, int kind){
      this.kind = kind;
      this.data = data;
      this.view = view;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind)
      {
         case 0: {
            // Close the sheet and launch the chosen app
            SheetDialog bottomSheetDialog = (SheetDialog) data;
            ImageView viewImage = (ImageView) this.view;
            AppEntry app = (AppEntry) extra;
            PanelUtils.checkParameterIsNotNull(bottomSheetDialog,
                    "$bottomSheetDialog");
            PanelUtils.checkParameterIsNotNull(viewImage,"$this_apply");
            PanelUtils.checkParameterIsNotNull(app,"$app");

            bottomSheetDialog.dismiss();
            Context context = viewImage.getContext();
            PanelUtils.checkNotNullExpressionValue(context,"context");
            PanelUtils.launchApp(context, app.packageName);

            break;
         }

         default: {
            // Scroll to the first app whose label starts with the tapped letter
            List appListData = (List) data;
            RecyclerView rv = (RecyclerView) this.view;
            TextView textView = (TextView) extra;

            int index = AppListFragment.DEFAULT_INDEX;
            PanelUtils.checkParameterIsNotNull(appListData,"$appListData");
            PanelUtils.checkParameterIsNotNull(rv,"$rv");

            PanelUtils.checkParameterIsNotNull(textView,"$this_apply");

            // Finds the first match by exact, case-sensitive char comparison: with labels Camera,
            // Clock, Maps and text "M" the loop stops at index 2; with no match index becomes -1.
            Iterator iterator = appListData.iterator();

            for(index = 0;; ++index) {
               if (!iterator.hasNext()) {
                  index = -1;
                  break;
               }

               Object o = iterator.next();
               int initial =  ((AppEntry) o).label.charAt( 0);

               if (initial == textView.getText().charAt(0)) {
                  break;
               }
            }

            rv.scrollToPosition(index);

            break;
         }
      }
   }

}
