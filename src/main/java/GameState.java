/*
 * Holds one shared game state: stamina, money, stage, step, day, happiness, a twelve-entry
 * inventory and unlock table, per-slot placement flags, cursor, sound flag and time limit. Callers
 * reach it through getInstance, which builds it once and runs reset. During a step, buildSlots
 * fills the required-material slots from the current stage's recipe row, checkIngredient ticks
 * matching slots, and advanceStep clears them, pays the step price and moves step (and usually
 * stage) forward. load and save move the state to and from one 48-byte record, field by field in
 * the same order.
 */
import javax.microedition.rms.RecordStore;

/**
 * 游戏状态管理类，管理游戏状态、进度、背包、金钱、计时等全局数据
 */
public class GameState {

    /////////////////////////////////////
    //   单例实例
    /////////////////////////////////////
    private static GameState instance = null;

    /////////////////////////////////////
    //   常量
    /////////////////////////////////////
    public static final byte ID_ONE = 1;
    public static byte sharedValue;
    /**
     * Step number after which advanceStep moves step on without raising stage.
     */
    public static final byte ID_TWELVE = 12;
    public static final byte ID_TEN = 10;
    /**
     * Step that earns no price in advanceStep and needs no slots in getCostFor.
     */
    public static final byte ID_THIRTEEN = 13;

    /////////////////////////////////////
    //   状态字段
    /////////////////////////////////////
    private byte stamina;
    /**
     * Kept as int so it can exceed byte range; save splits it into four bytes and load rebuilds
     * it.
     */
    private int money;
    /**
     * One-based; buildSlots reads recipe row stage - 1, so stage must stay within 1 to 11 whenever
     * slots are built.
     */
    private byte stage;
    /**
     * Used as an index into GameData.helperNames when the status lines are built.
     */
    private byte selectedItem;
    private byte day;
    /**
     * setHappiness clamps it to 0..100, but load writes the stored byte directly.
     */
    private byte happiness;
    /**
     * One-based step number; it picks the material limit in canTake and getMaxCount, the cost
     * lookup in getCostFor and the price that advanceStep pays.
     */
    private byte step;
    /**
     * Set by markDirty and cleared by consumeDirty or reset; save does not store it.
     */
    private boolean dirty = false;  // 脏标记

    /////////////////////////////////////
    //   数组字段
    /////////////////////////////////////
    private byte[] inventory;  // 库存材料（每种最多 10 个）
    /**
     * Indexed by step - 1 or step - 2 in getCostFor; each entry is the slot count buildSlots
     * allocates, so with 3 everywhere every non-null slot array has three entries.
     */
    private byte[] stepCosts = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };  // 每步材料需求量
    /**
     * One row per stage; buildSlots copies the first cost entries of row stage - 1. Row 0 lists
     * materials 0, 1 and 2, and each later row repeats one material three times, so that material
     * must be checked once per slot.
     */
    private byte[][] recipes = {
        {0, 1, 2},
        {3, 3, 3},
        {4, 4, 4},
        {5, 5, 5},
        {6, 6, 6},
        {7, 7, 7},
        {8, 8, 8},
        {9, 9, 9},
        {10, 10, 10},
        {11, 11, 11},
        {12, 12, 12}
    };
    /**
     * Parallel to slots by position: checked[i] says whether slots[i] has been filled. save and
     * load walk checked.length bytes from offset 34, so the array must keep the ten entries the
     * constructor gives it.
     */
    private boolean[] checked;  // 当前步骤材料是否已放置
    /**
     * Null until buildSlots first returns an array; countChecked, checkIngredient and advanceStep
     * read its length, so buildSlots must succeed before they run.
     */
    private byte[] slots;      // 当前步骤材料需求槽位
    /**
     * One byte per material, and only the value 1 counts as unlocked in isUnlocked and
     * countUnlocked.
     */
    private byte[] unlocked;    // 每种材料是否已解锁
    /**
     * Starts at 1 and is left alone by reset; only setCursor and load change it.
     */
    private byte cursor = 1;

    /////////////////////////////////////
    //   标志字段
    /////////////////////////////////////
    private boolean soundOn = true;

    /////////////////////////////////////
    //   计时字段
    /////////////////////////////////////
    private int timeLimit = 150;

    /////////////////////////////////////
    //   持久化缓冲区
    /////////////////////////////////////
    byte[] scoreBytes = new byte[4];
    /**
     * Scratch buffers filled by save, scoreBytes with money and timeBytes with timeLimit, each low
     * byte first.
     */
    byte[] timeBytes = new byte[2];

    /**
     * 构造函数
     */
    private GameState() {
        this.unlocked = new byte[12];
        this.inventory = new byte[12];
        for (int i = 0; i < 12; i++) {
            this.unlocked[i] = 0;
            this.inventory[i] = 0;
        }
        this.checked = new boolean[10];
        for (int i = 0; i < 10; i++) {
            this.checked[i] = false;
        }
        // Must run after the arrays exist, because reset loops over inventory, unlocked and
        // checked.
        this.reset();
    }

    /////////////////////////////////////
    //   单例访问
    /////////////////////////////////////

    /**
     * 获取单例实例
     * @return GameState 实例
     */
    public static GameState getInstance() {
        // Built on the first call; every later call returns the same object, so all callers share
        // one state.
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /////////////////////////////////////
    //   重置方法
    /////////////////////////////////////

    /**
     * 重置游戏状态到初始值
     */
    public void reset() {
        // New-game values: 20 stamina, 300 money, stage, day and step 1, no selection and no
        // happiness. cursor, soundOn, timeLimit and slots keep their current values.
        this.stamina = 20;
        this.money = 300;
        this.stage = 1;
        this.selectedItem = 0;
        this.day = 1;
        this.happiness = 0;
        this.step = 1;
        this.dirty = false;

        // 清空库存
        for (int i = 0; i < this.inventory.length; i++) {
            this.inventory[i] = 0;
        }

        // 清空已解锁
        for (int i = 0; i < this.unlocked.length; i++) {
            this.unlocked[i] = 0;
        }

        // 清空已检查
        for (int i = 0; i < 10; i++) {
            // Clears ten flags, the length the constructor gives checked.
            this.checked[i] = false;
        }
    }

    /////////////////////////////////////
    //   库存与解锁方法
    /////////////////////////////////////

    /**
     * 判断是否可以放入更多材料
     * @param idx 材料索引
     * @return 可以则返回 true
     */
    public boolean canTake(byte idx) {
        // Whether material idx may be used at the current step: step 1 allows 0 to 2, steps 2 to 4
        // allow 0 to 3, and from step 5 on any index below the step number, e.g. step 7 allows 0
        // to 6.
        if (this.getStep() == 1) {
            if (idx < 3) {
                return true;
            }
            return false;
        } else if (this.getStep() < 5) {
            if (idx < 4) {
                return true;
            }
            return false;
        } else {
            if (idx < this.getStep()) {
                return true;
            }
            return false;
        }
    }

    /**
     * 获取当前步骤最大材料数
     * @return 最大材料数
     */
    public byte getMaxCount() {
        // Gives canTake's limit as a count, so for step 1 and above canTake(idx) holds exactly
        // when idx is below this value, e.g. 4 at step 3 and 8 at step 8.
        if (this.getStep() == 1) {
            return 3;
        } else if (this.getStep() > 1 && this.getStep() < 5) {
            return 4;
        } else {
            return this.getStep();
        }
    }

    /**
     * 统计已解锁材料数量
     * @return 已解锁数量
     */
    public byte countUnlocked() {
        // Counts only entries equal to 1; any other non-zero byte read by load is not counted.
        byte count = 0;
        for (int i = 0; i < 12; i++) {
            if (this.unlocked[i] == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断材料是否已解锁
     * @param idx 材料索引
     * @return 已解锁则返回 true
     */
    public boolean isUnlocked(byte idx) {
        // idx must be 0 to 11, or the array access throws.
        if (this.unlocked[idx] == 1) {
            return true;
        }
        return false;
    }

    /**
     * 解锁指定材料
     * @param idx 材料索引
     */
    public void unlock(byte idx) {
        // Stores 1, the value isUnlocked and countUnlocked test for.
        this.unlocked[idx] = 1;
    }

    /**
     * 添加材料到库存，返回 false 表示容量溢出
     * @param idx 材料索引
     * @param cnt 数量
     * @return 添加成功返回 true
     */
    public boolean addIngredient(byte idx, byte cnt) {
        // Refuses the whole batch when the total would pass 10 and leaves the count unchanged;
        // with 8 held, adding 2 reaches 10 and succeeds, while adding 3 returns false.
        if (cnt + this.inventory[idx] > 10) {
            return false;
        }
        this.inventory[idx] += cnt;
        return true;
    }

    /**
     * 获取材料数量
     * @param idx 材料索引
     * @return 数量
     */
    public byte getIngredient(byte idx) {
        return this.inventory[idx];
    }

    /**
     * 使用一个材料
     * @param idx 材料索引
     * @return 使用成功返回 true
     */
    public boolean useIngredient(byte idx) {
        // Never drops below zero: with none held it returns false and changes nothing.
        if (this.getIngredient(idx) > 0) {
            this.inventory[idx]--;
            return true;
        }
        return false;
    }

    /////////////////////////////////////
    //   步骤材料方法
    /////////////////////////////////////

    /**
     * 获取当前步骤的材料需求量
     * @param stepIdx 步骤索引
     * @return 材料需求量
     */
    private byte getCostFor(byte stepIdx) {
        // Steps 3, 4 and 13 need no slots. While the current step field is 1 or 2 the cost comes
        // from stepCosts[stepIdx - 1]; for any other current step the lookup shifts to stepIdx -
        // 2, e.g. stepIdx 5 at step 5 reads stepCosts[3].
        if (stepIdx == 3 || stepIdx == 4 || stepIdx == ID_THIRTEEN) {
            return 0;
        }
        if (this.step == ID_ONE || this.step == 2) {
            return this.stepCosts[stepIdx - 1];
        }
        return this.stepCosts[stepIdx - 2];
    }

    /**
     * 建立步骤材料需求
     * @param stepIdx 步骤索引
     * @return 材料需求数组
     */
    public byte[] buildSlots(byte stepIdx) {
        // A zero cost returns null and keeps the previous slots array; otherwise slots becomes a
        // new array of cost entries from the current stage's recipe row, e.g. stage 2 with cost 3
        // gives {3, 3, 3]. The checked flags are not cleared here; advanceStep does that.
        byte cost = this.getCostFor(stepIdx);
        if (cost == 0) {
            return null;
        }

        this.slots = new byte[cost];
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = this.recipes[this.stage - 1][i];
        }
        return this.slots;
    }

    /**
     * 判断材料是否已放置
     * @param idx 材料索引
     * @return 已放置返回 true
     */
    public boolean isChecked(int idx) {
        // idx is a slot position, not a material index.
        return this.checked[idx];
    }

    /**
     * 统计已放置材料数量
     * @return 已放置数量
     */
    public byte countChecked() {
        // Counts only the first slots.length flags, so flags past the current slot array are
        // ignored.
        byte count = 0;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.checked[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * 勾选材料为已放置
     * @param idx 材料索引
     */
    public void checkIngredient(byte idx) {
        // Ticks only the first unticked slot holding idx, so one call places one unit: with slots
        // {3, 3, 3} three calls with 3 tick all three and a fourth changes nothing; a material not
        // in slots is ignored.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] == idx && !this.checked[i]) {
                this.checked[i] = true;
                return;
            }
        }
    }

    /**
     * 前进到下一步骤
     */
    public void advanceStep() {
        // Finishing step 3 skips this clearing; otherwise every slot is set to -1 and its flag
        // cleared, so no material index from 0 up matches until buildSlots replaces the array.
        if (this.step != 3) {
            for (int i = 0; i < this.slots.length; i++) {
                this.checked[i] = false;
                this.slots[i] = -1;
            }
        }

        // Paid before step changes, so the price belongs to the step being finished; step 13 earns
        // nothing.
        if (this.step != ID_THIRTEEN) {
            this.money += GameData.stepPrices[this.step - 1];
        }

        // Steps 3, 4, 12 and 13 move step only; any other step also raises stage. Traced from step
        // 1: step 2 with stage 2, step 3 with stage 3, steps 4 and 5 keep stage 3, and step 6
        // brings stage 4.
        if (this.step == 3 || this.step == 4 || this.step == ID_TWELVE || this.step == ID_THIRTEEN) {
            this.step++;
        } else {
            this.step++;
            this.stage++;
        }
    }

    /////////////////////////////////////
    //   状态属性方法
    /////////////////////////////////////

    /**
     * 设置当前天数
     * @param val 天数值
     */
    public void setDay(byte val) {
        this.day = val;
    }

    /**
     * 获取当前天数
     * @return 天数
     */
    public byte getDay() {
        return this.day;
    }

    /**
     * 进入下一天
     */
    public void nextDay() {
        this.day++;
    }

    /**
     * 获取愉悦度
     * @return 愉悦度
     */
    public byte getHappiness() {
        return this.happiness;
    }

    /**
     * 设置愉悦度
     * @param happiness 愉悦度值
     */
    public void setHappiness(byte happiness) {
        // Clamps to 0..100, e.g. 120 becomes 100 and -5 becomes 0.
        if (happiness > 100) {
            this.happiness = 100;
        } else if (happiness < 0) {
            this.happiness = 0;
        } else {
            this.happiness = happiness;
        }
    }

    /**
     * 设置当前阶段
     * @param stage 阶段号
     */
    public void setStage(byte stage) {
        this.stage = stage;
    }

    /**
     * 获取当前阶段
     * @return 阶段号
     */
    public byte getStage() {
        return this.stage;
    }

    /**
     * 设置现金
     * @param cash 现金数量
     */
    public void setMoney(int cash) {
        this.money = cash;
    }

    /**
     * 获取现金
     * @return 现金数量
     */
    public int getMoney() {
        return this.money;
    }

    /**
     * 添加现金
     * @param add 增加数量
     */
    public void addMoney(int add) {
        this.money += add;
    }

    /**
     * 扣除现金
     * @param sub 扣除数量
     */
    public void spendMoney(int sub) {
        // Subtracts without testing the balance; a caller that must stay at or above zero has to
        // compare with getMoney first.
        this.money -= sub;
    }

    /**
     * 设置当前步骤
     * @param step 步骤号
     */
    public void setStep(byte step) {
        this.step = step;
    }

    /**
     * 获取当前步骤
     * @return 步骤号
     */
    public byte getStep() {
        return this.step;
    }

    /**
     * 获取体力
     * @return 体力值
     */
    public byte getStamina() {
        return this.stamina;
    }

    /**
     * 设置选中项
     * @param sel 选中项
     */
    public void setSelectedItem(byte sel) {
        this.selectedItem = sel;
    }

    /**
     * 获取选中项
     * @return 选中项
     */
    public byte getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * 设置选中索引
     * @param idx 索引
     */
    public void setSelected(byte idx) {
        // Writes the same field as setSelectedItem.
        this.selectedItem = idx;
    }

    /**
     * 设置脏标记
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * 判断是否为脏
     * @return 脏标记返回 true
     */
    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * 消费脏标记，返回后清除标记
     * @return 脏标记状态
     */
    public boolean consumeDirty() {
        // Reads and clears in one call, so a flag set once is reported to only one caller.
        if (this.dirty) {
            this.dirty = false;
            return true;
        }
        return false;
    }

    /**
     * 设置体力
     * @param stamina 体力值
     */
    public void setStamina(byte stamina) {
        this.stamina = stamina;
    }

    /**
     * 获取状态行文本
     * @return 文本数组
     */
    public String[] getStatusLines() {
        // Six strings in fixed order: stamina, money with a 元 suffix, stage, the helper name for
        // selectedItem, day and happiness; selectedItem must be a valid index into
        // GameData.helperNames.
        String[] lines = new String[6];
        lines[0] = Integer.toString(this.getStamina());
        lines[1] = Integer.toString(this.getMoney()) + "元";
        lines[2] = Integer.toString(this.getStage());
        lines[3] = GameData.helperNames[this.getSelectedItem()];
        lines[4] = Integer.toString(this.getDay());
        lines[5] = Integer.toString(this.getHappiness());
        return lines;
    }

    /**
     * 设置已检查数组
     * @param arr 已检查数组
     */
    public void setChecked(boolean[] arr) {
        // Stores the caller's array itself, which then must keep ten entries for save and load to
        // line up.
        this.checked = arr;
    }

    /**
     * 获取已检查数组
     * @return 已检查数组
     */
    public boolean[] getChecked() {
        // Returns the live array, so changes made by the caller alter the state.
        return this.checked;
    }

    /**
     * 将 byte 转换为无符号整数
     * @param val byte 值
     * @return 无符号整数
     */
    private int toUnsigned(byte val) {
        // Masks off sign extension, e.g. byte -1 becomes 255, so shifted bytes rebuild the number
        // correctly.
        return val & 0xFF;
    }

    /**
     * 设置光标
     * @param cursor 光标值
     */
    public void setCursor(byte cursor) {
        this.cursor = cursor;
    }

    /**
     * 获取光标
     * @return 光标值
     */
    public byte getCursor() {
        return this.cursor;
    }

    /**
     * 设置声音开关
     * @param on 开启为 true
     */
    public void setSoundOn(boolean on) {
        this.soundOn = on;
    }

    /**
     * 判断声音是否开启
     * @return 开启返回 true
     */
    public boolean isSoundOn() {
        return this.soundOn;
    }

    /**
     * 设置时间限制
     * @param limit 时间限制值
     */
    public void setTimeLimit(int limit) {
        this.timeLimit = limit;
    }

    /**
     * 获取时间限制
     * @return 时间限制值
     */
    public int getTimeLimit() {
        return this.timeLimit;
    }

    /**
     * 从 RMS 加载游戏数据
     * @return 加载成功返回 true
     */
    public boolean load() {
        try {
            byte[] data;
            RecordStore rs = RecordStore.openRecordStore("sa", true);
            // An empty store counts as success and leaves current values, so a first run keeps
            // reset's defaults.
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return true;
            }

            // Record 1 is the only one save writes, and the reads below follow save's offsets.
            data = rs.getRecord(1);
            // 金钱按低字节在前存储
            int idx = 3;
            // Bytes 3 down to 0 are shifted into place, e.g. stored bytes {44, 1, 0, 0} give 1 *
            // 256 + 44 = 300.
            this.money = 0;
            this.money += this.toUnsigned(data[idx--]) << 24;
            this.money += this.toUnsigned(data[idx--]) << 16;
            this.money += this.toUnsigned(data[idx--]) << 8;
            this.money += this.toUnsigned(data[idx]);
            // From offset 4 each field takes one byte in save's order; inventory starts at 10,
            // unlocked at 22, checked at 34, cursor at 44, sound at 45 and the time limit at 46
            // and 47.
            int pos = 4;
            this.stamina = data[pos++];
            this.stage = data[pos++];
            this.selectedItem = data[pos++];
            this.day = data[pos++];
            this.happiness = data[pos++];
            this.step = data[pos++];

            for (int i = 0; i < this.inventory.length; i++) {
                this.inventory[i] = data[pos++];
            }

            for (int i = 0; i < this.unlocked.length; i++) {
                this.unlocked[i] = data[pos++];
            }

            for (int i = 0; i < this.checked.length; i++) {
                // Only the byte 1 reads as true; any other value reads as false.
                if (data[pos++] == 1) {
                    this.checked[i] = true;
                } else {
                    this.checked[i] = false;
                }
            }

            this.cursor = data[pos++];
            if (data[pos++] == 1) {
                this.soundOn = true;
            } else {
                this.soundOn = false;
            }

            byte[] timeData = new byte[2];
            for (int i = 0; i < 2; i++) {
                timeData[i] = data[pos++];
            }
            // Two bytes, low first: stored {150, 0} gives 150, with toUnsigned keeping byte 150
            // from turning negative.
            this.timeLimit = 0;
            this.timeLimit += this.toUnsigned(timeData[1]) << 8;
            this.timeLimit += this.toUnsigned(timeData[0]);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            // Any failure, such as a record shorter than 48 bytes, returns false; fields read
            // before the failure keep their new values.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 保存游戏数据到 RMS
     */
    public void save() {
        // 48 bytes: 4 for money, 6 single-byte fields, 12 inventory, 12 unlocked, 10 checked,
        // cursor, sound flag and 2 for the time limit.
        byte[] data = new byte[48];
        RecordStore rs = null;
        try {
            for (int i = 0; i < 4; i++) {
                // Low byte first: money 300 gives {44, 1, 0, 0}, the order load reads back.
                this.scoreBytes[i] = (byte) (this.money >> i * 8 & 0xFF);
            }

            data[0] = this.scoreBytes[0];
            data[1] = this.scoreBytes[1];
            data[2] = this.scoreBytes[2];
            data[3] = this.scoreBytes[3];
            data[4] = this.stamina;
            data[5] = this.stage;
            data[6] = this.selectedItem;
            data[7] = this.day;
            data[8] = this.happiness;
            data[9] = this.step;

            for (int i = 0; i < this.inventory.length; i++) {
                data[10 + i] = this.inventory[i];
            }

            for (int i = 0; i < this.unlocked.length; i++) {
                data[22 + i] = this.unlocked[i];
            }

            // Stored as 1 or 0, matching load's test for 1.
            for (int i = 0; i < this.checked.length; i++) {
                if (this.checked[i]) {
                    data[34 + i] = 1;
                } else {
                    data[34 + i] = 0;
                }
            }

            data[44] = this.cursor;
            if (this.soundOn) {
                data[45] = 1;
            } else {
                data[45] = 0;
            }

            for (int i = 0; i < 2; i++) {
                // Only the low 16 bits of timeLimit are kept, and load rebuilds them as an
                // unsigned value from 0 to 65535.
                this.timeBytes[i] = (byte) (this.timeLimit >> i * 8 & 0xFF);
            }
            data[46] = this.timeBytes[0];
            data[47] = this.timeBytes[1];

            rs = RecordStore.openRecordStore("sa", true);
            // The first save adds record 1; later saves overwrite it at the same length.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets no result, and the stored record keeps
            // whatever was last written.
            e.printStackTrace();
        } finally {
            // Closed on the failure path too, so the store is not left open.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }
}
