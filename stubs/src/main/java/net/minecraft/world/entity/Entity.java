// Stand-in for Minecraft's Entity (host stub, not the real class): plain position, motion and flags.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public boolean f_19864_;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean sprinting;
    private boolean swimming;
    private boolean shiftKeyDown;
    private boolean onFire;
    @Nullable private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One tick: the entity moves by its delta movement. */
    public void m_8119_() {
        // The delta movement is added as is, with no gravity, drag or block collision, all of
        // which the game's movement applies.
        m_6034_(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    /** Adds to the delta movement. */
    public void m_5997_(double x, double y, double z) {
        m_20256_(new Vec3(deltaMovement.x + x, deltaMovement.y + y, deltaMovement.z + z));
        f_19864_ = true;
    }

    /** Pushes this entity and the other apart. */
    public void m_7334_(Entity other) {
        // Unlike the game, which skips the push when the two are almost on top of each other, the
        // distance here is floored at 0.01, so a push always happens; with dx 3 and dz 4 the
        // distance is 5, so the other gets +0.03 and +0.04 and this entity the opposite.
        double dx = other.x - x;
        double dz = other.z - z;
        double distance = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        m_5997_(-dx / distance * 0.05, 0, -dz / distance * 0.05);
        other.m_5997_(dx / distance * 0.05, 0, dz / distance * 0.05);
    }

    /**
     * Fixed at false for every entity here, living ones included, whereas in the game living
     * entities override it to report themselves pushable.
     */
    public boolean m_6094_() {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * The source is ignored here, whereas the game lets some damage sources get past the
     * invulnerable flag.
     */
    public boolean m_6673_(DamageSource source) {
        return invulnerable;
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void m_20095_() {
        onFire = false;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        removalReason = reason;
        level.entities.remove(this);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
