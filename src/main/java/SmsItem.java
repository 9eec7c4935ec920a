/**
 * Keeps mailed items in the inherited smsItems array as rows of {id, count} shorts. addSmsItem
 * merges a count into the matching row or grows the array by one row, getSmsCount and
 * getSmsItemSum read it, and removeSmsItems takes counts away, then drops rows left at zero or
 * below.
 */
public class SmsItem extends TeamData {
	/**
	 * 添加短信物品；
	 * @param id		物品ID	
	 * @param num		物品数量
	 */
	public static void addSmsItem(int id,int num){
		// Ids of zero or below are ignored.
		if(id<=0) return;
		DebugCenter.println("编号 ： "+id+"数量 ： "+num);
		boolean bool=false;
		if(smsItems!=null){
			for(int k=0;smsItems!=null&&k<smsItems.length;k++){
				
				if(smsItems[k][0]==id){					
					smsItems[k][1]+=num;
					bool=true;
					break;
				}
			}
			if(!bool){				
				// No row matched, so copy into an array one row longer and append; e.g. 3 rows
				// become 4, with the new id at index 3.
				short[][] temp=new short[smsItems.length+1][2];
				System.arraycopy(smsItems, 0, temp, 0, smsItems.length);
				
				temp[temp.length-1][0]=(short)id;
				temp[temp.length-1][1]=(short)num;							
				smsItems = temp;
			}
		}else{
			smsItems = new short[1][2];
			smsItems[0][0]=(short)id;
			smsItems[0][1]=(short)num;			
		}
	}
	
	/**
	 * 获取短信邮寄的东西的数量
	 * @param id	id
	 * @return 数量
	 */
	public static short getSmsCount(int id){
		short sum=0;
		for(short i=0;smsItems!=null&&i<smsItems.length;i++){
			if(smsItems[i]!=null&&smsItems[i][0]==id){
				sum+=smsItems[i][1];
			}
		}
		
		return sum;
	}
	
	/**
	 * 获取邮寄物品的种类
	 */
	public static short getSmsItemSum(){
		short sum=0;
		if(smsItems!=null) sum+=smsItems.length;		
		return sum;
	}
	
	/**
	 * 移除短信物品，数量为0的条目一并删除
	 * @param id		物品ID	
	 * @param num		物品数量
	 */
	public static void removeSmsItems(int id,int num){
		
		if(smsItems!=null){
			short k=0;
			// Subtracts from matching rows in order until num is used up, so removal can span rows
			// sharing an id; e.g. rows holding 3 and 5 with num 4 end at 0 and 4.
			for(;num>0&&k<smsItems.length;k++){				
				if(smsItems[k][0]==id){
					if(smsItems[k][1]>=num){
						smsItems[k][1]-=num;
						num=0;
					}else{
						num-=smsItems[k][1];
						smsItems[k][1]=0;
					}										
				}
			}
			// Walks backwards so that removing row i does not shift rows still to be checked;
			// every row at zero or below is dropped, not only rows of this id.
			for(int i=smsItems.length-1;i>=0;i--){
				if(smsItems[i][1]<=0){
					smsItems=Tools.removeOneFromShortArr2(smsItems,i);					
				}
			}
		}
	}
}
