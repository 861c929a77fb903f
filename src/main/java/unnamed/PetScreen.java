package unnamed;

/**
 * The pet screen's parts that the battle shares: the pet sheet and the portrait of the pet in view.
 */
public final class PetScreen {

    public SpriteSheet sprites = new SpriteSheet("/UI_chongwu");
    public SpriteSheet portrait;
    public String petName;

    public void setPet(Monster pet) {
        if (portrait != null) {
            portrait.release();
        }
        portrait = new SpriteSheet("/guimei");
        petName = pet.species.name;
    }

    // true when a pet of this species is in PetList
    public boolean has(int speciesId) {
        for (int i = 0; i < PetList.pets.size(); ++i) {
            if (((Monster) PetList.pets.elementAt(i)).species.id == speciesId) {
                return true;
            }
        }
        return false;
    }
}
