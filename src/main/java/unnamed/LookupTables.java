package unnamed;

/**
 * Shared constant tables. moveSpeeds holds the actor move speeds (each divides 16), indexed 0-4.
 * frameDelays maps 0-15 to itself, and expTable holds the total experience each level needs.
 */
public interface LookupTables {
   byte[] moveSpeeds = new byte[]{1, 2, 4, 8, 16};
   byte[] frameDelays = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
   /**
    * From the third entry on, each step grows by 14 more than the one before: 14, 28, 42, 56, and
    * so on.
    */
   int[] expTable = new int[]{0, 0, 14, 28, 56, 98, 154, 224, 308, 406, 518, 644, 784, 938, 1106, 1288, 1484, 1694, 1918, 2156, 2408, 2674, 2954, 3248, 3556, 3878, 4214, 4564, 4928, 5306, 5698, 6104, 6524, 6958, 7406, 7868, 8344, 8834, 9338, 9856, 10388, 10934, 11494, 12068, 12656, 13258, 13874, 14504, 15148, 15806, 16478, 17164, 17864, 18578, 19306, 20048, 20804, 21574, 22358, 23156, 23968, 24794, 25634, 26488, 27356, 28238, 29134, 30044, 30968, 31906, 32858, 33824, 34804, 35798, 36806, 37828, 38864, 39914, 40978, 42056, 43148, 44254, 45374, 46508, 47656, 48818, 49994, 51184, 52388, 53606, 54838, 56084, 57344, 58618, 59906, 61208, 62524, 63854, 65198, 66556};
}
