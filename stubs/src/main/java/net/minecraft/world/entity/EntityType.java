// Stand-in for Minecraft's EntityType (host stub, not the real class): the types the example can summon.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Zombie> f_20501_ = register("zombie", MobCategory.MONSTER, Zombie::new);
    public static final EntityType<Cow> f_20557_ = register("cow", MobCategory.CREATURE, Cow::new);
    public static final EntityType<ItemEntity> f_20461_ = register("item", MobCategory.MISC, ItemEntity::new);
    public static final EntityType<Player> f_20532_ = register("player", MobCategory.MISC, null);

    static {
        // These ids create plain Mob instances, not the game's own skeleton, creeper, pig, bat or
        // squid classes.
        register("skeleton", MobCategory.MONSTER, Mob::new);
        register("creeper", MobCategory.MONSTER, Mob::new);
        register("pig", MobCategory.CREATURE, Mob::new);
        register("bat", MobCategory.AMBIENT, Mob::new);
        register("squid", MobCategory.WATER_CREATURE, Mob::new);
    }

    private final MobCategory category;
    @Nullable private final Factory<T> factory;

    private EntityType(MobCategory category, @Nullable Factory<T> factory) {
        this.category = category;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, MobCategory category, @Nullable Factory<T> factory) {
        EntityType<T> type = new EntityType<>(category, factory);
        BY_ID.put(id, type);
        return type;
    }

    /** Host: the type with this id ("zombie"), or null. */
    @Nullable
    public static EntityType<?> byId(String id) {
        return BY_ID.get(id);
    }

    public MobCategory m_20674_() {
        return category;
    }

    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    private interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
