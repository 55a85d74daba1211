package com.selvaria.easy_database.stubs;

// Stand-in for how Android's AssetManager.list answers. On a device list("www/fonts") gives the
// folder's direct children ("Amaranth"); Robolectric's gives every file below it with its path
// ("Amaranth/DejaVuSans.ttf"). This Robolectric shadow keeps Robolectric's AssetManager (it extends
// the shadow Robolectric uses for SDK 35) and cuts each name to its first part, each once.
// Registered in robolectric.properties (shadows=com.selvaria.easy_database.stubs.ShadowAssetManagerList).

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

@Implements(AssetManager.class)
public class ShadowAssetManagerList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] nombres = ShadowArscAssetManager14.nativeList(ptr, path);
        return nombres == null ? null : Arrays.stream(nombres).map(n -> n.split("/")[0]).distinct().toArray(String[]::new);
    }
}
