/**
 * Pet templates are loaded once from /bin/pet.txt into parallel static arrays. readPetData fills
 * these only while petNum is null. The constructor looks up a template by pet number and rolls
 * four stats from it, and init builds one pet per template.
 */
public class Pet {

	/**宠物所有数组*/
	public static Pet[] allPets;
	/**宠物名*/
	public static String[] petName;
	/**宠物的属性成长*/
	public static byte[] petHpGrow, petMpGrow, petDefGrow, petAtkGrow;
	/**所有宠物编号*/
	public static byte[] petNum;
	
	/**宠物编号*/
	private byte id;
	/**宠物名*/
	private String name;
	/**宠物等级*/
	public short lv;
	/**宠物经验值*/
	public short curExp;
	/**算出当前宠物升级所需的经验值*/
	public short nextExp;
	
	/**宠物属性*/
	public int[] petProData;
	public Pet(int num){
		Pet.readPetData();
		byte index = getPetNumberIndex(num);
		this.id  = petNum[index];
		this.name = petName[index];
		this.lv = 1;
		this.curExp = 0;
		this.nextExp = getNextExp();
		
		petProData = new int[4];
		// Each stat is ten times its growth value plus a random amount below that value, so growth
		// 5 gives 50 to 54.
		petProData[0] = petHpGrow[index]*10 + Math.abs(SceneCanvas.ran.nextInt()) % petHpGrow[index];
		petProData[1] = petMpGrow[index]*10 + Math.abs(SceneCanvas.ran.nextInt()) % petMpGrow[index];
		petProData[2] = petAtkGrow[index]*10+ Math.abs(SceneCanvas.ran.nextInt()) % petAtkGrow[index];
		petProData[3] = petDefGrow[index]*10 + Math.abs(SceneCanvas.ran.nextInt()) % petDefGrow[index]; 
		
		DebugCenter.println("---------------宠物 " +this.name+  " 属性---------------");
		for(byte i = 0; i<petProData.length; i++){
			DebugCenter.println(MySprite.Font_Name[i]+" : "+petProData[i]);
		}//for
	}
	
	public static void clear(){
		allPets = null;
	}
	public static byte getPetNumberIndex(int num){
		byte result = -1;
		// Scans every entry, so a duplicated number yields its last index; a num of zero or less,
		// unloaded data or no match yields -1.
		for(byte i = 0; num > 0 && petNum != null && i<petNum.length; i++){
			if(petNum[i] == num)
				result = i;
		}
		return result;
	}
	public static void init(){
		// Sized for three pets, so the template file must list no more than three.
		allPets = new Pet[3];
		Pet.readPetData();
		for(byte i=0; i<Pet.petNum.length; i++){
			allPets[i] = new Pet(Pet.petNum[i]);
		}
	}
	public static void readPetData(){
		byte[] bs = petNum;
		try {
			if(bs == null){
				// Reads tab-separated rows between "pet:" and "end": number, name, then hp, mp,
				// attack and defense growth.
				String[][] strs = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/pet.txt"), "pet:", "end", null, "\t");
				for(int i=0; strs != null && i<strs.length; i++){
					petNum = Tools.addToByteArr(petNum, Tools.str2byte(strs[i][0]));
					petName = Tools.addToStrArr(petName, strs[i][1]);
					petHpGrow = Tools.addToByteArr(petHpGrow, Tools.str2byte(strs[i][2]));
					petMpGrow = Tools.addToByteArr(petMpGrow, Tools.str2byte(strs[i][3]));
					petAtkGrow = Tools.addToByteArr(petAtkGrow, Tools.str2byte(strs[i][4]));
					petDefGrow = Tools.addToByteArr(petDefGrow, Tools.str2byte(strs[i][5]));
				}//for
			}//if
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**得到升级所需经验*/
	public short getNextExp(){
		DebugCenter.println("宠物"+this.name+"升级所需经验 : "+((lv+4)*(lv+1)+20));
		// Level 1 needs (1+4)*(1+1)+20 = 30, and level 2 needs 6*3+20 = 38.
		return (short)((lv+4)*(lv+1)+20);
	}
}
