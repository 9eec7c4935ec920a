public final class CopyRight {

   /**
    * Checks run in order: checking disabled, then debug mode, then an exact total-memory value of
    * 8000000, then the crack class names.
    */
   public static boolean check() {
      if (!Config.needCopyRight) {
         return true;
      }
      if (Config.alowDebug) {
          return true;
      }
      if (Runtime.getRuntime().totalMemory() == 8000000L) {
         return false;
      }
      if (!checkCrack()) {
         return false;
      }     
      return true;
   }

   
   /**
    * 检测是否有破解型图标，工具等
    * @return
    */
   private static boolean checkCrack() {
      // Returns false as soon as any name in Config.crack loads as a class. A null list passes.
      int i = 0;
      boolean isCrack = false;
      while (Config.crack!=null&&i < Config.crack.length) {
         try {
            Class.forName(Config.crack[i]);
            isCrack = true;
            break;
         } catch (java.lang.ClassNotFoundException ex) {
            i++;
         }
      }
      if (isCrack) {
         return false;
      }
      return true;
   }




}
