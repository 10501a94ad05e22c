// Stand-in for authlib's MinecraftSessionService (host stub, not Mojang's sign-in service).
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public class MinecraftSessionService {
    /** No sign-in service is reached here: the profile comes back as given, so the default skin is used. */
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        // requireSecure is ignored, while authlib's service uses it to ask for signed properties.
        return profile;
    }
}
