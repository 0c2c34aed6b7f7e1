/*
 * Immutable value holding three non-null strings, type, opCode and cmd, with equality, hashing and
 * text built from all three.
 */
package app.actions;

import utils.PanelUtils;

public final class ActionInfo {
   public final String type;
   public final String opCode;
   public final String cmd;
   public ActionInfo(String type, String opCode, String cmd)
   {
      PanelUtils.checkParameterIsNotNull(type, "type");
      PanelUtils.checkParameterIsNotNull(opCode, "opCode");
      PanelUtils.checkParameterIsNotNull(cmd, "cmd");
      this.type = type;
      this.opCode = opCode;
      this.cmd =  cmd;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other)
      {
         return true;
      }
      if (!(other instanceof ActionInfo))
      {
         return false;
      }

      // Compares field by field and returns false at the first difference; the constructor's
      // checks keep every field non-null.
      ActionInfo anActionInfo = (ActionInfo) other;
      if (!PanelUtils.areEqual(this.type, anActionInfo.type))
      {
         return false;
      }
      if (!PanelUtils.areEqual(this.opCode, anActionInfo.opCode))
      {
         return false;
      }
      if (!PanelUtils.areEqual(this.cmd, anActionInfo.cmd))
      {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Combines hashes as (type*31 + opCode)*31 + cmd, so field order matters: hashes 1, 2, 3
      // give (31+2)*31+3 = 1026.
      return cmd.hashCode() +
              ((opCode.hashCode() +
                      (type.hashCode() * 31)) * 31);
   }

   @Override
   public final String toString() {
      return "ActionInfo(type=" + this.type + ", opCode=" + this.opCode
              + ", cmd=" + this.cmd + ")";
   }
}
