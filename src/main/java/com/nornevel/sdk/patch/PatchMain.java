/*
 * Opens a patch APK twice: once through a class loader that can load its classes, and once as a
 * dex file that lists their names. Every listed class is then tried in turn. A class that
 * implements IPatch and is not an interface is built through its no-argument constructor and
 * handed a new PatchParam carrying the context, the caller's map and the shared callback set. A
 * failure in a single class is recorded and the loop goes on; only a failure to open the file ends
 * the load early.
 */
package com.nornevel.sdk.patch;

import android.content.Context;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

/**
 * Loads a patch APK: every class in it that implements IPatch is made and its handlePatch called.
 */
public class PatchMain {

    /**
     * One set shared by all load calls, and every PatchParam made here is given this same set.
     */
    private static final ReadWriteSet<PatchCallback> mCallbacks = new ReadWriteSet<PatchCallback>();

    private PatchMain() {
    }

    /**
     * @param contentMap handed to each patch as PatchParam.contentMap; may be null
     * @return success when at least one patch class ran and none failed; otherwise what failed
     */
    public static PatchResult load(Context context, String apkPath, HashMap<String, Object> contentMap) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return new PatchResult(false, "Patch file not found: " + apkPath);
        }
        StringBuilder errors = new StringBuilder();
        int loaded = 0;
        try {
            // The app-private directory that receives the optimized dex output of both opens.
            File optimizedDir = context.getDir("patch_dex", Context.MODE_PRIVATE);
            // The app's own loader is the parent, so IPatch loaded through it is the same class
            // the app uses; the isAssignableFrom check below depends on this.
            ClassLoader loader = new DexClassLoader(apkPath, optimizedDir.getAbsolutePath(), null,
                    context.getClassLoader());
            DexFile dexFile = DexFile.loadDex(apkPath,
                    new File(optimizedDir, apkFile.getName() + ".dex").getAbsolutePath(), 0);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                try {
                    Class<?> clazz = loader.loadClass(className);
                    // Classes that do not implement IPatch are skipped without counting. An
                    // abstract class passes this test, then fails in newInstance and is recorded
                    // as an error.
                    if (IPatch.class.isAssignableFrom(clazz) && !clazz.isInterface()) {
                        PatchParam param = new PatchParam(mCallbacks);
                        param.context = context;
                        param.contentMap = contentMap;
                        ((IPatch) clazz.newInstance()).handlePatch(param);
                        loaded++;
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps one bad class, even one that throws an Error while
                    // linking, from stopping the others; the entry is the class name and the
                    // exception text.
                    errors.append(className).append(": ").append(e).append('\n');
                }
            }
            dexFile.close();
        } catch (Throwable e) {
            return new PatchResult(false, "Can't open patch " + apkPath + ": " + e);
        }
        // Any recorded error fails the whole load, even when other classes ran; the message has
        // one line per failing class.
        if (errors.length() > 0) {
            return new PatchResult(false, errors.toString());
        }
        return loaded == 0 ? new PatchResult(false, "No patch class found in " + apkPath)
                : new PatchResult(true, null);
    }
}
