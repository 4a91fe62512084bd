package tol.utils;

/**
 * Single shared instance drawing from 1000 values computed up front. The sequence repeats after
 * every 1000 draws.
 */
public class TarmakRandom {
    private static TarmakRandom handle=null;
    double[] preGeneratedNumbers = new double[1000];
    int pos = 0;

    private TarmakRandom() {
      // Le but de cet objet est de generer à lavance dans un tableau double
      // tous les nombre aleatoire.
      TarmakLogger.getHandle().log("Initializing the Random class");
      long startTime = System.currentTimeMillis();
      for (int i=0;i<1000;i++){
        preGeneratedNumbers[i] = Math.random();
      }
      System.out.println("Random class finished in "+(System.currentTimeMillis()-startTime)+" ms");
    }

    public static TarmakRandom getHandle() {
      if (handle==null) {
        handle=new TarmakRandom();
      }
      return handle;
    }

    /**
     * Retourne a partir de maximun un entier random
     * @param chances max value
     * @return int
     */
    public int getRandom(int chances) {
      // The position advances before reading, so the first draw uses index 1.
      incPos();
      // For positive chances the result is 0 to chances-1. For example, 0.73 * 10 gives 7.
      return ((int)(preGeneratedNumbers[pos]*chances));
    }
    
    public boolean roll(int chances,int min) {
    	 incPos();
    	 // roll(100, 90) is true when the scaled value reaches 90, about one draw in ten.
    	 if (((int)(preGeneratedNumbers[pos]*chances))>=min) {
    		 return true;
    	 }
    	 else {
    		 return false;
    	 }
    }

    private void incPos() {
      pos++;
      if (pos >= preGeneratedNumbers.length) {
        pos = 0;
      }
    }



}
