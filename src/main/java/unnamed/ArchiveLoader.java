/*
 * Saves and loads games in three record stores named "save" plus the slot number, each holding one
 * record written as a single data stream. The record starts with a header of label, creature count
 * and clear mark, which readHeaders reads for each slot. load skips those three values and reads
 * the rest in the order save writes it: gold, pets, active pet, item counts, feature levels,
 * caught flags, tasks, map name, position and map state. Music and sound calls pass straight to
 * Music.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Music and sounds, and the three save slots: record store "save<slot>" holds one record, the
 * slot's header (label, creature count, clear mark) and then the game.
 */
public final class ArchiveLoader {

    public static Music loadMusic(int id) {
        return new Music(id);
    }

    public static void playSound(int id, int loops) {
        Music.start(id, loops);
    }

    // reads the headers of all slots into GameState
    public static void readHeaders() {
        for (int slot = 0; slot < GameState.slotCount; ++slot) {
            try {
                // A slot with no store throws here, since open never creates one; that or any
                // short or unreadable record leaves the slot marked unused in the catch.
                DataInputStream in = open(slot);
                GameState.slotLabels[slot] = in.readUTF();
                GameState.slotCreatureCounts[slot] = in.readInt();
                GameState.slotClearMarks[slot] = in.readInt();
                GameState.slotUsed[slot] = true;
            } catch (Exception ex) {
                GameState.slotUsed[slot] = false;
            }
        }
    }

    private static DataInputStream open(int slot) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("save" + slot, false);
        try {
            // getRecord hands back the record's bytes, so the stream stays readable after the
            // store is closed in finally; record 1 is the single record save writes.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    public static void save(GameController controller, int slot) throws IOException, RecordStoreException {
        GameState.slotLabels[slot] = controller.world.title;
        GameState.slotCreatureCounts[slot] = PetList.pets.size();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Every write below must match load's reads field for field and in order, since the record
        // carries no tags.
        out.writeUTF(GameState.slotLabels[slot]);
        out.writeInt(GameState.slotCreatureCounts[slot]);
        // The clear mark is written as GameState already holds it; save does not change it.
        out.writeInt(GameState.slotClearMarks[slot]);
        out.writeInt(GameState.money);
        out.writeInt(PetList.pets.size());
        for (int i = 0; i < PetList.pets.size(); ++i) {
            Monster pet = (Monster) PetList.pets.elementAt(i);
            out.writeInt(pet.species.id);
            out.writeInt(pet.level);
            out.writeInt(pet.exp);
            out.writeInt(pet.hp);
            out.writeInt(pet.mp);
            out.writeBoolean(pet.captured);
        }
        out.writeInt(PetList.activeIndex);
        for (int i = 0; i < GameState.items.length; ++i) {
            out.writeInt(GameState.items[i].count);
        }
        for (int i = 0; i < GameState.features.length; ++i) {
            out.writeInt(GameState.features[i].level);
        }
        for (int i = 0; i < PetList.caught.length; ++i) {
            out.writeBoolean(PetList.caught[i]);
        }
        out.writeInt(Session.tasks);
        out.writeUTF(controller.gameState.session.mapName);
        out.writeInt(controller.player.x);
        out.writeInt(controller.player.y);
        out.writeInt(GameState.mapStates[slot]);
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("save" + slot, true);
        // A new store has no records, so the first save adds one, which gets id 1; later saves
        // overwrite record 1.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
        GameState.slotUsed[slot] = true;
        GameState.lastSlot = slot;
    }

    // puts the game saved in the slot in play; the world is already open
    public static void load(GameController controller, int slot) {
        try {
            DataInputStream in = open(slot);
            // Skips the header's label, creature count and clear mark.
            in.readUTF();
            in.readInt();
            in.readInt();
            GameState.money = in.readInt();
            PetList.pets.removeAllElements();
            for (int i = in.readInt(); i > 0; --i) {
                // Each pet starts at level 1 with full stats from the constructor; the saved
                // level, exp, HP and MP then replace them.
                Monster pet = new Monster(Species.all[in.readInt()], 0);
                pet.level = in.readInt();
                pet.exp = in.readInt();
                pet.hp = in.readInt();
                pet.mp = in.readInt();
                pet.captured = in.readBoolean();
                PetList.pets.addElement(pet);
            }
            PetList.activeIndex = in.readInt();
            // Items are built afresh from /items.txt before their counts are read, so the saved
            // counts map onto items by index.
            GameState.items = Item.loadAll();
            for (int i = 0; i < GameState.items.length; ++i) {
                GameState.items[i].count = in.readInt();
            }
            for (int i = 0; i < GameState.features.length; ++i) {
                GameState.features[i].level = in.readInt();
            }
            for (int i = 0; i < PetList.caught.length; ++i) {
                PetList.caught[i] = in.readBoolean();
            }
            Session.tasks = in.readInt();
            controller.gameState.session.mapName = in.readUTF();
            controller.player.x = in.readInt();
            controller.player.y = in.readInt();
            GameState.mapStates[slot] = in.readInt();
        } catch (Exception ex) {
            // A failure stops reading at that point and is only printed; values read before it
            // keep their new settings.
            ex.printStackTrace();
        }
    }
}
