package com.evraren.stay.client;

import com.evraren.stay.network.StayNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-side entry points for the network handlers: opens the Stay screen and hands it the
 * server's anchor snapshots. Only reached on the client (through {@code DistExecutor}).
 */
public final class StayClient {
    private StayClient() {
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new StayScreen());
    }

    public static void snapshot(int maxAnchors, List<StayNetwork.SnapshotAnchor> anchors) {
        if (Minecraft.m_91087_().f_91080_ instanceof StayScreen screen) {
            screen.updateSnapshot(maxAnchors, anchors);
        }
    }
}
