/*
 * Bootstraps the mod when it is constructed. It hooks a common-setup listener on the mod bus,
 * registers the server config file, and puts the command and event handlers on the global Forge
 * bus. It also sets up networking. The setup work then installs the forced-chunk callback, so
 * tickets from earlier runs are checked against the saved anchors.
 */
package com.evraren.stay;

import com.mojang.logging.LogUtils;
import com.evraren.stay.anchor.StayManager;
import com.evraren.stay.command.StayCommands;
import com.evraren.stay.event.StayEvents;
import com.evraren.stay.network.StayNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Stay keeps named player-entities standing in the world indefinitely.
 *
 * <p>An anchor is a {@link net.minecraftforge.common.util.FakePlayer}. This class registers the
 * server config, the command and event handlers, networking and the forced-chunk callback.
 */
@Mod(Stay.MOD_ID)
public final class Stay {

    /**
     * Also passed to ForgeChunkManager as the ticket owner mod id, which ties forced chunks to the
     * callback set below.
     */
    public static final String MOD_ID = "stay";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Stay() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);

        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, StayConfig.SPEC, "stay-server.toml");

        MinecraftForge.EVENT_BUS.register(new StayCommands());
        MinecraftForge.EVENT_BUS.register(new StayEvents());
        StayNetwork.register();
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs this on the main thread once parallel mod setup is done.
        event.enqueueWork(() -> {
            StayNetwork.register();
            ForgeChunkManager.setForcedChunkLoadingCallback(MOD_ID, StayManager::validateTickets);
            LOGGER.info("Stay initialised.");
        });
    }
}
