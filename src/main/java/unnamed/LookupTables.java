package unnamed;

/**
 * Shared constant tables. masks holds the actor move speeds (each divides 16), indexed 0-4. indices maps
 * 0-15 to itself.
 */
public interface LookupTables {
   byte[] masks = new byte[]{1, 2, 4, 8, 16};
   byte[] indices = new byte[]{(byte)0, (byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6, (byte)7, (byte)8, (byte)9, (byte)10, (byte)11, (byte)12, (byte)13, (byte)14, (byte)15};
   /**
    * From the third entry on, each step grows by 14 more than the one before: 14, 28, 42, 56, and
    * so on.
    */
   int[] offsets = new int[]{0, 0, 14, 28, 56, 98, 154, 224, 308, 406, 518, 644, 784, 938, 1106, 1288, 1484, 1694, 1918, 2156, 2408, 2674, 2954, 3248, 3556, 3878, 4214, 4564, 4928, 5306, 5698, 6104, 6524, 6958, 7406, 7868, 8344, 8834, 9338, 9856, 10388, 10934, 11494, 12068, 12656, 13258, 13874, 14504, 15148, 15806, 16478, 17164, 17864, 18578, 19306, 20048, 20804, 21574, 22358, 23156, 23968, 24794, 25634, 26488, 27356, 28238, 29134, 30044, 30968, 31906, 32858, 33824, 34804, 35798, 36806, 37828, 38864, 39914, 40978, 42056, 43148, 44254, 45374, 46508, 47656, 48818, 49994, 51184, 52388, 53606, 54838, 56084, 57344, 58618, 59906, 61208, 62524, 63854, 65198, 66556};
}
