/*
 * Saves and restores the whole game state in numbered record-store slots, one record per slot.
 * save builds each record as a header (save time text, accumulated play time, scene name) followed
 * by the body from setDataToBytes, which writes the scene, role, bag and team sections in that
 * order. writeDataToRms then replaces the slot's store with that one record. load reads it back
 * through readDataFromRms and getDataFromBytes, which skips the two header strings and calls the
 * loaders in the same order, so each save method and its loader must handle the same fields in the
 * same sequence. updateRmsInfo reads only the headers of every slot to fill rmsInfo and gameTime.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Recode extends TeamData {
   /**
    * Becomes true once getDataFromBytes has read a whole record; nothing in this class sets it
    * back to false.
    */
   public static boolean afterLoad;
   /**
    * Accumulated play time in milliseconds, carried in the record header; save adds the time
    * elapsed since Main.self.startGameTime, and getDataFromBytes replaces it with the loaded
    * value.
    */
   static long curGameTime;
   /**
    * Per slot, the pair {save time text, scene name} from the header, or null when the slot has no
    * readable record; filled by updateRmsInfo and refreshed by save for the slot it writes.
    */
   static String[][] rmsInfo;
   /**
    * Record store name for each slot, indexed from 0 while the numbers in the names start at 1.
    */
   public static String[] rmsStoreNames;
   /**
    * Play time read from each slot's header; allocated by updateRmsInfo, which must run before
    * save or getRmsInfo index into it.
    */
   static long[] gameTime;

   /**
    * With count 3 the names are the fixed prefix followed by 1, 2 and 3; a count of zero or less
    * leaves any earlier array in place.
    */
   public static void createRmsNames(int count) {
      if(count > 0) {
         rmsStoreNames = new String[count];

         for(int i = 0; i < rmsStoreNames.length; ++i) {
            rmsStoreNames[i] = "ShenMa_sms_Chit" + (i + 1);
         }
      }

   }

   /**
    * Restores every game section from one full record, header included, by reading the fields in
    * the order save wrote them.
    */
   public static void getDataFromBytes(byte[] data) {
      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream stream = new DataInputStream(byteStream);
         // Skips the save time text, which only the slot list needs.
         stream.readUTF();
         curGameTime = stream.readLong();
         // Skips the scene name; the scene itself is restored from the scene section that follows.
         stream.readUTF();
         loadSceneData(stream);
         loadRoleData(stream);
         loadBagData(stream);
         loadTeamPubData(stream);
      } catch (Exception e) {
         e.printStackTrace();
         // Sections already read stay applied to the static game state when a later one fails, and
         // afterLoad is not set.
         throw new RuntimeException(e.toString());
      }

      // Set only when the whole record was read.
      afterLoad = true;
   }

   /**
    * Reads only the header of a slot's record and returns {save time, scene name}, or null when
    * the store is missing, empty or unreadable; as a side effect it stores the slot's play time in
    * gameTime.
    */
   public static String[] getRmsInfo(int index) {
      ByteArrayInputStream byteStream = null;
      DataInputStream stream = null;
      RecordStore store = null;
      String[] info = null;
      byte[] data = null;

      try {
         store = RecordStore.openRecordStore(rmsStoreNames[index], false);
         // writeDataToRms keeps exactly one record per store, so the first record enumerated is
         // the save.
         RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
         if(enumeration.hasNextElement()) {
            data = store.getRecord(enumeration.nextRecordId());
         }

         if(data != null) {
            byteStream = new ByteArrayInputStream(data);
            stream = new DataInputStream(byteStream);
            String saveTime = stream.readUTF();
            // gameTime must already be allocated by updateRmsInfo, or this line throws and the
            // slot is reported as null.
            gameTime[index] = stream.readLong();
            String sceneName = stream.readUTF();
            info = new String[]{saveTime, sceneName};
         }

         return info;
      } catch (RecordStoreNotFoundException e) {
         // A slot that was never written has no store, so this is the normal empty-slot path and
         // returns null.
         DebugCenter.println("---此存档暂未使用---");
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }

      return null;
   }

   /**
    * Returns true only when a record was found and every section loaded; any failure from
    * getDataFromBytes is caught here and reported as false.
    */
   public static boolean load(int index) {
      boolean loaded = false;

      try {
         byte[] data = readDataFromRms(rmsStoreNames[index]);
         if(data != null) {
            getDataFromBytes(data);
            loaded = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return loaded;
   }

   /**
    * Reads the three item lists, the SmsPan section and eight equipment bags, in the order
    * saveBagData writes them; each list is a short count followed by that many (first, second)
    * short pairs.
    */
   public static void loadBagData(DataInputStream stream) {
      try {
         short count = stream.readShort();
         // A count of zero reads nothing and keeps the array that was there before the load.
         if(count > 0) {
            teamItems = new short[count][2];

            for(short i = 0; i < teamItems.length; ++i) {
               teamItems[i][0] = stream.readShort();
               teamItems[i][1] = stream.readShort();
            }
         }

         count = stream.readShort();
         if(count > 0) {
            teamMats = new short[count][2];

            for(short i = 0; i < teamMats.length; ++i) {
               teamMats[i][0] = stream.readShort();
               teamMats[i][1] = stream.readShort();
            }
         }

         count = stream.readShort();
         if(count > 0) {
            smsItems = new short[count][2];

            for(short i = 0; i < smsItems.length; ++i) {
               smsItems[i][0] = stream.readShort();
               smsItems[i][1] = stream.readShort();
            }
         }

         SmsPan.load(stream);
         // A new array of eight bags replaces the old one on every load, so a bag saved with a
         // count of zero becomes null.
         teamsEquipsBag = new Equip[8][];

         for(int bag = 0; bag < 8; ++bag) {
            count = stream.readShort();
            if(count > 0) {
               teamsEquipsBag[bag] = new Equip[count];

               for(int i = 0; i < count; ++i) {
                  Equip equip = Equip.load(stream);
                  // A null from Equip.load leaves that bag position null.
                  if(equip != null) {
                     teamsEquipsBag[bag][i] = equip;
                  }
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw new RuntimeException(e.toString());
      }

   }

   /**
    * Reads the team id list and then three role slots, each introduced by a boolean that tells
    * whether a role was saved there.
    */
   public static void loadRoleData(DataInputStream stream) {
      try {
         byte count = stream.readByte();
         if(count > 0) {
            teamIds = new byte[count];

            for(byte i = 0; i < teamIds.length; ++i) {
               teamIds[i] = stream.readByte();
            }
         }

         // The loader always builds three slots, so saveRoleData must write exactly three flags; a
         // false flag leaves that slot null.
         roleDatas = new RoleData[3];

         for(int role = 0; roleDatas != null && role < roleDatas.length; ++role) {
            boolean stored = stream.readBoolean();
            DebugCenter.println(String.valueOf(role + 1) + "号人物是否存储过：" + stored);
            if(stored) {
               roleDatas[role] = new RoleData();
               roleDatas[role].id = stream.readByte();
               DebugCenter.print("当前读取人物数据的ID：" + roleDatas[role].id);
               count = stream.readByte();
               // Each of the three int arrays is preceded by a one-byte count; a zero count leaves
               // the array field as new RoleData() set it.
               if(count > 0) {
                  roleDatas[role].statusData = new int[count];

                  for(int i = 0; i < count; ++i) {
                     roleDatas[role].statusData[i] = stream.readInt();
                  }
               }

               int i;
               count = stream.readByte();
               if(count > 0) {
                  roleDatas[role].lvUpAddData = new int[count];

                  for(i = 0; i < count; ++i) {
                     roleDatas[role].lvUpAddData[i] = stream.readInt();
                  }
               }

               count = stream.readByte();
               if(count > 0) {
                  roleDatas[role].heartData = new int[count];

                  for(i = 0; i < count; ++i) {
                     roleDatas[role].heartData[i] = stream.readInt();
                  }
               }

               count = stream.readByte();
               if(count > 0) {
                  roleDatas[role].heart = new Heart[count];

                  for(i = 0; i < roleDatas[role].heart.length; ++i) {
                     roleDatas[role].heart[i] = new Heart();
                     roleDatas[role].heart[i].load(stream);
                  }
               }

               count = stream.readByte();
               if(count > 0) {
                  roleDatas[role].skill = new Skill[count];

                  for(i = 0; i < roleDatas[role].skill.length; ++i) {
                     roleDatas[role].skill[i] = new Skill();
                     roleDatas[role].skill[i].load(stream);
                  }
               }

               // Equipment uses a short count, matching writeShort in saveRoleData, while the
               // other lists here use a byte.
               short equipCount = stream.readShort();
               if(equipCount > 0) {
                  roleDatas[role].equip = new Equip[equipCount];

                  for(i = 0; i < roleDatas[role].equip.length; ++i) {
                     Equip equip = Equip.load(stream);
                     if(equip != null) {
                        roleDatas[role].equip[i] = equip;
                     }
                  }
               }

               // Position and facing come last in each role block, after saveRoleData has copied
               // them from the leading team member.
               roleDatas[role].xPosition = stream.readShort();
               roleDatas[role].yPosition = stream.readShort();
               roleDatas[role].currentDirect = stream.readByte();
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw new RuntimeException(e.toString());
      }

   }

   /**
    * Restores phase, scene number, progress lists, revive point, renamed roles and sprite actions,
    * then lets StartConfig and UI read their own parts, in the order saveSceneData writes them.
    */
   public static void loadSceneData(DataInputStream stream) {
      try {
         GameData.phase = stream.readByte();
         GameData.sceneNum = stream.readShort();
         short count = stream.readShort();
         // As with the other lists, a zero count keeps the previous array rather than clearing it.
         if(count > 0) {
            killedBossRoleId = new short[count];

            for(int i = 0; i < count; ++i) {
               killedBossRoleId[i] = stream.readShort();
            }
         }

         count = stream.readShort();
         if(count > 0) {
            openedBoxs = new short[count];

            for(int i = 0; i < count; ++i) {
               openedBoxs[i] = stream.readShort();
            }
         }

         count = stream.readShort();
         if(count > 0) {
            overEvents = new int[count];

            for(int i = 0; i < count; ++i) {
               overEvents[i] = stream.readInt();
            }
         }

         GameData.liveBackScene = stream.readShort();
         GameData.liveBackPos = stream.readByte();
         count = stream.readShort();
         if(count > 0) {
            GameData.changeName = new String[count][];

            for(short i = 0; i < count; ++i) {
               GameData.changeName[i] = new String[2];
               GameData.changeName[i][0] = stream.readUTF();
               GameData.changeName[i][1] = stream.readUTF();
               // The first string of each pair is turned into a role number with Tools.str2short;
               // when Role finds that role, the second string becomes its displayed name, so
               // renames take effect during the load.
               short roleIndex = Role.getRoleNumberIndex(Tools.str2short(GameData.changeName[i][0]));
               if(roleIndex >= 0) {
                  Role.roleNames[roleIndex] = GameData.changeName[i][1];
               }
            }
         }

         count = stream.readShort();
         if(count > 0) {
            GameData.spriteAct = new short[count][];

            for(short i = 0; i < count; ++i) {
               GameData.spriteAct[i] = new short[2];
               GameData.spriteAct[i][0] = stream.readShort();
               GameData.spriteAct[i][1] = stream.readShort();
            }
         }

         // These two must stay last, matching the end of saveSceneData.
         StartConfig.load(stream);
         UI.load(stream);
      } catch (IOException e) {
         e.printStackTrace();
         throw new RuntimeException(e.toString());
      }

   }

   /**
    * Restores money, box counters, every pet, experience values, titles, tasks and the inSky flag,
    * in the order saveTeamPubData writes them.
    */
   public static void loadTeamPubData(DataInputStream stream) {
      try {
         money = stream.readInt();
         curBoxSum = stream.readByte();
         curItemBoxNum = stream.readShort();
         // Pet.init runs first because the loop fills existing Pet.allPets entries in place; the
         // pet count comes from Pet.petNum.length, not from the record, so it must match the count
         // at save time.
         Pet.init();

         for(byte pet = 0; pet < Pet.petNum.length; ++pet) {
            Pet.allPets[pet].lv = stream.readShort();
            Pet.allPets[pet].curExp = stream.readShort();
            byte dataCount = stream.readByte();
            // A new array is made even for a zero count, so petProData is never left null here.
            Pet.allPets[pet].petProData = new int[dataCount];

            for(byte i = 0; i < dataCount; ++i) {
               Pet.allPets[pet].petProData[i] = stream.readInt();
            }

            // nextExp is not stored and is worked out again from the loaded level and experience.
            Pet.allPets[pet].nextExp = Pet.allPets[pet].getNextExp();
         }

         pillExp = stream.readShort();
         prestige = stream.readShort();
         DigExp = stream.readShort();
         HuntingExp = stream.readShort();
         GatherExp = stream.readShort();
         short titleCount = stream.readShort();
         if(titleCount > 0) {
            haveTitleArr = new short[titleCount];

            for(short i = 0; i < titleCount; ++i) {
               haveTitleArr[i] = stream.readShort();
            }
         }

         curTitle = stream.readUTF();
         curTiColor = stream.readInt();
         Task.load(stream);
         Game.inSky = stream.readBoolean();
      } catch (IOException e) {
         e.printStackTrace();
         throw new RuntimeException(e.toString());
      }

   }

   /**
    * Returns the first record of the named store, or null when the store does not exist, has no
    * records or cannot be read; the store is closed in every case where it was opened.
    */
   public static byte[] readDataFromRms(String storeName) {
      RecordStore store = null;
      byte[] data = null;

      try {
         store = RecordStore.openRecordStore(storeName, false);
         if(store != null) {
            // The enumeration has no comparator, so its order is not defined; this relies on each
            // store holding a single record.
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if(enumeration.hasNextElement()) {
               data = store.getRecord(enumeration.nextRecordId());
            }
         }
      } catch (RecordStoreNotFoundException e) {
         DebugCenter.println(storeName + "存档为空");
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }
      return data;
   }

   /**
    * Writes the current game into one slot and refreshes that slot's entry in rmsInfo; failures
    * are only printed, so the caller cannot tell whether the write happened.
    */
   public static void save(int index) {
      try {
         Main.self.endGameTime = System.currentTimeMillis();
         // Example: startGameTime 1000, endGameTime 61000 and curGameTime 0 give 60000 ms;
         // Math.abs makes the added time non-negative even if the clock moved backwards.
         curGameTime = Math.abs(Main.self.endGameTime - Main.self.startGameTime) + curGameTime;
         gameTime[index] = curGameTime;
         // Restarting the interval here keeps the next save from counting the same time twice.
         Main.self.startGameTime = System.currentTimeMillis();
         Calendar calendar = Calendar.getInstance();
         // The numbers are Calendar's YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND
         // fields; MONTH starts at 0, so one is added when the text is built.
         int year = calendar.get(1);
         int month = calendar.get(2);
         int day = calendar.get(5);
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         int second = calendar.get(13);
         // Fields are joined without zero padding, so the text length varies.
         String saveTime = String.valueOf(year) + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute + ":" + second;
         byte[] data = setDataToBytes();

         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(byteStream);
         stream.writeUTF(saveTime);
         stream.writeLong(curGameTime);
         // The scene name is looked up from the scene number through its index in Scene.sceneName
         // and goes into the header for the slot list.
         short sceneIndex = Scene.getSceneNumberIndex(GameData.sceneNum);
         String sceneName = Scene.sceneName[sceneIndex];
         stream.writeUTF(sceneName);
         // The body follows the header directly, which is why getDataFromBytes reads and discards
         // the two strings first.
         stream.write(data);
         byte[] record = byteStream.toByteArray();
         writeDataToRms(rmsStoreNames[index], record);
         // Keeps the slot list current without reading every store again; when rmsInfo did not
         // exist yet, only this slot is filled.
         if(rmsInfo == null) {
            rmsInfo = new String[rmsStoreNames.length][];
            rmsInfo[index] = new String[]{saveTime, sceneName};
         } else {
            rmsInfo[index] = new String[]{saveTime, sceneName};
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes the three item lists as a short count plus short pairs, then SmsPan, then eight
    * equipment bags; teamsEquipsBag must hold at least eight entries, and a null list or bag is
    * written as count zero.
    */
   public static void saveBagData(DataOutputStream stream) {
      try {
         int itemCount = teamItems != null?teamItems.length:0;
         stream.writeShort(itemCount);
         if(itemCount > 0) {
            for(short i = 0; i < teamItems.length; ++i) {
               stream.writeShort(teamItems[i][0]);
               stream.writeShort(teamItems[i][1]);
            }
         }

         int matCount = teamMats != null?teamMats.length:0;
         stream.writeShort(matCount);
         if(matCount > 0) {
            for(short i = 0; i < teamMats.length; ++i) {
               stream.writeShort(teamMats[i][0]);
               stream.writeShort(teamMats[i][1]);
            }
         }

         int smsCount = smsItems != null?smsItems.length:0;
         stream.writeShort(smsCount);
         if(smsCount > 0) {
            for(short i = 0; i < smsItems.length; ++i) {
               stream.writeShort(smsItems[i][0]);
               stream.writeShort(smsItems[i][1]);
            }
         }

         SmsPan.save(stream);

         for(int bag = 0; bag < 8; ++bag) {
            itemCount = teamsEquipsBag[bag] != null?teamsEquipsBag[bag].length:0;
            stream.writeShort(itemCount);
            if(itemCount > 0) {
               for(int i = 0; i < itemCount; ++i) {
                  Equip.save(stream, teamsEquipsBag[bag][i]);
               }
            }
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes the team ids, then one flag and block per roleDatas entry; the flag false stands for a
    * null slot, which loadRoleData leaves null.
    */
   public static void saveRoleData(DataOutputStream stream) {
      try {
         // teamIds must not be null here; its length goes out as one byte, which loadRoleData
         // reads with readByte.
         stream.writeByte(teamIds.length);
         stream.write(teamIds);
         // Runs before any role is written, so the loop sees roleDatas as left by
         // Team.updateRoleData.
         Team.updateRoleData();

         for(int role = 0; roleDatas != null && role < roleDatas.length; ++role) {
            if(roleDatas[role] != null) {
               stream.writeBoolean(true);
               stream.writeByte(roleDatas[role].id);
               // statusData, lvUpAddData and heartData must be non-null in a saved role, while a
               // null heart, skill or equip array is written as count zero.
               stream.writeByte(roleDatas[role].statusData.length);

               int i;
               for(i = 0; i < roleDatas[role].statusData.length; ++i) {
                  stream.writeInt(roleDatas[role].statusData[i]);
               }

               stream.writeByte(roleDatas[role].lvUpAddData.length);

               for(i = 0; i < roleDatas[role].lvUpAddData.length; ++i) {
                  stream.writeInt(roleDatas[role].lvUpAddData[i]);
               }

               stream.writeByte(roleDatas[role].heartData.length);

               for(i = 0; i < roleDatas[role].heartData.length; ++i) {
                  stream.writeInt(roleDatas[role].heartData[i]);
               }

               int length = roleDatas[role].heart != null?roleDatas[role].heart.length:0;
               stream.writeByte(length);
               if(length > 0) {
                  for(i = 0; i < roleDatas[role].heart.length; ++i) {
                     roleDatas[role].heart[i].save(stream);
                  }
               }

               length = roleDatas[role].skill != null?roleDatas[role].skill.length:0;
               stream.writeByte(length);
               if(length > 0) {
                  for(i = 0; i < roleDatas[role].skill.length; ++i) {
                     roleDatas[role].skill[i].save(stream);
                  }
               }

               length = roleDatas[role].equip != null?roleDatas[role].equip.length:0;
               stream.writeShort(length);
               if(length > 0) {
                  for(i = 0; i < roleDatas[role].equip.length; ++i) {
                     Equip.save(stream, roleDatas[role].equip[i]);
                  }
               }

               // Only the role whose id matches the leading team member gets its position and
               // facing refreshed from the live sprite; other roles keep the values they already
               // hold.
               if(roleDatas[role].id == ((MySprite)teamRoles[firstRoleIndex]).id) {
                  roleDatas[role].xPosition = teamRoles[firstRoleIndex].xPosition;
                  roleDatas[role].yPosition = teamRoles[firstRoleIndex].yPosition;
                  roleDatas[role].currentDirect = teamRoles[firstRoleIndex].currentDirect;
               }

               stream.writeShort(roleDatas[role].xPosition);
               stream.writeShort(roleDatas[role].yPosition);
               stream.writeByte(roleDatas[role].currentDirect);
            } else {
               stream.writeBoolean(false);
            }
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Mirrors loadSceneData field by field; a null list is written as count zero, which the loader
    * reads as nothing to replace.
    */
   public static void saveSceneData(DataOutputStream stream) {
      try {
         stream.writeByte(GameData.phase);
         stream.writeShort(GameData.sceneNum);
         int length = killedBossRoleId != null?killedBossRoleId.length:0;
         stream.writeShort(length);
         int i;
         if(length > 0) {
            for(i = 0; i < killedBossRoleId.length; ++i) {
               stream.writeShort(killedBossRoleId[i]);
            }
         }

         length = openedBoxs != null?openedBoxs.length:0;
         stream.writeShort(length);
         if(length > 0) {
            for(i = 0; i < length; ++i) {
               stream.writeShort(openedBoxs[i]);
            }
         }

         length = overEvents != null?overEvents.length:0;
         stream.writeShort(length);
         if(length > 0) {
            for(i = 0; i < length; ++i) {
               stream.writeInt(overEvents[i]);
            }
         }

         stream.writeShort(GameData.liveBackScene);
         stream.writeByte(GameData.liveBackPos);
         length = GameData.changeName != null?GameData.changeName.length:0;
         stream.writeShort(length);
         if(length > 0) {
            for(i = 0; i < length; ++i) {
               stream.writeUTF(GameData.changeName[i][0]);
               stream.writeUTF(GameData.changeName[i][1]);
            }
         }

         length = GameData.spriteAct != null?GameData.spriteAct.length:0;
         stream.writeShort(length);
         if(length > 0) {
            for(i = 0; i < length; ++i) {
               stream.writeShort(GameData.spriteAct[i][0]);
               stream.writeShort(GameData.spriteAct[i][1]);
            }
         }

         StartConfig.save(stream);
         UI.save(stream);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Mirrors loadTeamPubData; the number of pets is not written, so Pet.petNum.length must be the
    * same when loading.
    */
   public static void saveTeamPubData(DataOutputStream stream) {
      try {
         stream.writeInt(money);
         stream.writeByte(curBoxSum);
         stream.writeShort(curItemBoxNum);

         for(byte pet = 0; pet < Pet.petNum.length; ++pet) {
            stream.writeShort(Pet.allPets[pet].lv);
            stream.writeShort(Pet.allPets[pet].curExp);
            stream.writeByte(Pet.allPets[pet].petProData.length);

            for(byte i = 0; i < Pet.allPets[pet].petProData.length; ++i) {
               stream.writeInt(Pet.allPets[pet].petProData[i]);
            }
         }

         stream.writeShort(pillExp);
         stream.writeShort(prestige);
         stream.writeShort(DigExp);
         stream.writeShort(HuntingExp);
         stream.writeShort(GatherExp);
         int titleCount = haveTitleArr != null?haveTitleArr.length:0;
         stream.writeShort(titleCount);
         if(titleCount > 0) {
            for(short i = 0; i < titleCount; ++i) {
               stream.writeShort(haveTitleArr[i]);
            }
         }

         stream.writeUTF(curTitle);
         stream.writeInt(curTiColor);
         Task.save(stream);
         stream.writeBoolean(Game.inSky);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static void saveToAutoRecode() {
      // The automatic save always uses the last slot, for example slot 3 when UI.saveAmount is 4.
      save(UI.saveAmount - 1);
   }

   /**
    * Builds the record body, everything after the header, by running the four section writers in
    * the order getDataFromBytes reads them.
    */
   public static byte[] setDataToBytes() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

      try {
         DataOutputStream stream = new DataOutputStream(byteStream);
         saveSceneData(stream);
         saveRoleData(stream);
         saveBagData(stream);
         saveTeamPubData(stream);
      } catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException(e.toString());
      }

      // If a section throws something other than IOException, it is passed to the caller and no
      // bytes are returned.
      return byteStream.toByteArray();
   }

   /**
    * Rebuilds rmsInfo and gameTime sized to the slot count and fills them from each slot's header;
    * an empty or unreadable slot gets null and play time 0.
    */
   public static void updateRmsInfo() {
      rmsInfo = new String[rmsStoreNames.length][];
      gameTime = new long[rmsStoreNames.length];

      for(int i = 0; i < rmsStoreNames.length; ++i) {
         rmsInfo[i] = getRmsInfo(i);
      }
   }

   /**
    * Replaces the contents of the named store with data as its single record, as readDataFromRms
    * and getRmsInfo expect.
    */
   public static void writeDataToRms(String storeName, byte[] data) {
      RecordStore store = null;

      // Recreate the store so that it holds only the new record
      try {
         // Opening with create first makes sure the store exists, so deleting it does not fail on
         // a slot that was never written.
         store = RecordStore.openRecordStore(storeName, true);
         store.closeRecordStore();
         RecordStore.deleteRecordStore(storeName);
         store = RecordStore.openRecordStore(storeName, true);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Tracks whether the normal close ran, so the finally block closes the store only when the
      // add or the close failed.
      boolean closed = false;

      try {
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
         closed = true;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(!closed && store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }

   }
}
