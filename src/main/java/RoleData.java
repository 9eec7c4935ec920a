/**
 * Mutable holder for one role's id, map position, facing, stats, equipment, skills and heart data.
 */
public final class RoleData {
    public byte currentDirect;
    public int[] heartData;
    public Heart[] heart;
    public int[] lvUpAddData;
    public short id;
    public int[] statusData;
    public Equip[] equip;
    public Skill[] skill;
    public short xPosition;
    public short yPosition;
}
