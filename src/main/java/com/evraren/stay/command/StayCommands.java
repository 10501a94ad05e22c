/*
 * Registers the /stay command tree on Forge's RegisterCommandsEvent, with one permission check on
 * the root literal. The bare command passes the calling player to StayNetwork.open. "here" checks
 * the name and the anchor limit, copies the player's position and facing, then hands the name and
 * optional target to ProfileResolver, which places the anchor through StayManager in its success
 * callback. "remove" deletes by name through StayManager. Successes go through announce, which
 * follows the config's broadcast switch, while every failure message goes only to the command's
 * source.
 */
package com.evraren.stay.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evraren.stay.StayConfig;
import com.evraren.stay.anchor.StayManager;
import com.evraren.stay.data.StayData;
import com.evraren.stay.network.StayNetwork;
import com.evraren.stay.util.ProfileResolver;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * {@code /stay} opens the Stay screen, {@code /stay here <name> [as <player|uuid>]} places an anchor where the
 * player stands and {@code /stay remove <name>} removes one.
 */
public class StayCommands {

    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event) {
        // The requirement sits on the root literal, so a source below the configured level can run
        // none of "here", "remove" or the bare command.
        event.getDispatcher().register(Commands.m_82127_("stay")
                .requires(source -> source.m_6761_(StayConfig.permissionLevel()))
                .executes(context -> {
                    StayNetwork.open(context.getSource().m_81375_());
                    // Brigadier takes the returned int as the result count: 1 for success, 0 for a
                    // refused command.
                    return 1;
                })
                .then(Commands.m_82127_("here")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> here(context, null))
                                .then(Commands.m_82127_("as")
                                        .then(Commands.m_82129_("target", StringArgumentType.word())
                                                .executes(context -> here(context, StringArgumentType.getString(context, "target")))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(StayCommands::remove))));
    }

    /** Places (or moves) an anchor at the player, under the same rules as the screen's ADD action. */
    private static int here(final CommandContext<CommandSourceStack> context, @Nullable final String target) throws CommandSyntaxException {
        final CommandSourceStack source = context.getSource();
        final ServerPlayer player = source.m_81375_();
        final MinecraftServer server = source.m_81377_();
        final String name = StringArgumentType.getString(context, "name");
        if (!StayNetwork.ActionPacket.validName(name)) {
            source.m_81352_(Component.m_237113_("Invalid anchor name."));
            return 0;
        }
        final StayData data = StayData.get(server);
        // The limit applies only to new names, so an existing anchor can always be moved. With a
        // limit of 5 and 5 anchors, "here base" still works when "base" exists, but "here mine" is
        // refused.
        if (!data.has(name) && data.count() >= StayConfig.maxAnchors()) {
            source.m_81352_(Component.m_237113_("Stay anchor limit reached."));
            return 0;
        }

        // Position, facing and level are copied into locals first, so the callback places the
        // anchor where the player stood when the command ran, whenever that callback fires.
        final ServerLevel level = player.m_284548_();
        final double x = player.m_20185_();
        final double y = player.m_20186_();
        final double z = player.m_20189_();
        final float yaw = player.m_146908_();
        final float pitch = player.m_146909_();
        // The failure callback receives a key rather than finished text, and the source sees it as
        // an error; nothing is placed in that case.
        ProfileResolver.resolve(server, name, target, StayNetwork.ActionPacket.defaultDisplayName(name), profile -> {
            StayManager.place(server, level, name, profile, x, y, z, yaw, pitch, player.m_20148_());
            // The (int) casts truncate toward zero, so x = -3.7 shows as -3 while the anchor keeps
            // the exact double.
            announce(source, Component.m_237113_("Anchor " + name + " placed at " + (int) x + ", " + (int) y + ", " + (int) z
                    + " in " + level.m_46472_().m_135782_() + "."));
        }, errorKey -> source.m_81352_(Component.m_237115_(errorKey)));
        // Returns 1 once resolving has been started, even if the failure callback fires
        // afterwards.
        return 1;
    }

    private static int remove(final CommandContext<CommandSourceStack> context) {
        final CommandSourceStack source = context.getSource();
        final String name = StringArgumentType.getString(context, "name");
        // The name is not validated here, unlike in here; a false result, such as for an unknown
        // name, is reported as not found.
        if (!StayManager.remove(source.m_81377_(), name)) {
            source.m_81352_(Component.m_237113_("Anchor not found."));
            return 0;
        }
        announce(source, Component.m_237113_("Anchor " + name + " removed."));
        return 1;
    }

    /** To every player when {@code announceToEveryone} is on, else only to the one who ran the command. */
    private static void announce(final CommandSourceStack source, final Component message) {
        if (StayConfig.announce()) {
            // The same component goes to every player in the server's player list.
            source.m_81377_().m_6846_().m_240416_(message, false);
        } else {
            // The message is wrapped in a supplier and goes only to this source.
            source.m_288197_(() -> message, false);
        }
    }
}
