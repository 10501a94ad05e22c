// Stand-in for authlib's PropertyMap (host stub, not the real class): property name to value.
package com.mojang.authlib.properties;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, String> {
}
