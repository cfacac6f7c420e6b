/*
 * Plays sounds through the Nokia Sound API and vibration through DeviceControl, tracking the one
 * playing sound in static fields. Sounds load lazily from /sound.dat on first play; looping ones
 * restart from soundStateChanged and are discarded when stopped. The sound and vibration switches
 * persist in record store GameEffect. The constructor must run before play, since it creates the
 * sounds array and the listener instance.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundManager implements SoundListener {
   private static boolean sfxEnabled = true;
   private static boolean vibrationEnabled = false;
   private static Sound[] sounds;
   private static int playingIndex = -1;
   private static SoundManager instance;
   private static boolean looping;

   protected SoundManager(short count) {
      sounds = new Sound[count];
      loadSettings();
      instance = this;
   }

   private static synchronized void loadSound(int index) {
      try {
         DataInputStream stream = RecordStoreUtil.openResourceStream("/sound.dat");
         // Reads a count N, then N + 1 offsets; sound i spans offsets[i] to offsets[i + 1],
         // counted from the end of that table because skipBytes runs after it. If loading fails,
         // sounds[index] stays null, and play's call on it throws into play's catch.
         int[] offsets = new int[stream.readInt() + 1];

         int i;
         for(i = 0; i < offsets.length; ++i) {
            offsets[i] = stream.readInt();
         }

         byte[] data = new byte[offsets[index + 1] - offsets[index]];
         stream.skipBytes(offsets[index]);
         stream.readFully(data);
         sounds[index] = new Sound(data, 1);
         sounds[index].init(data, 1);
         sounds[index].setSoundListener(instance);
         stream.close();
      } catch (Exception e) {
         ;
      }
   }

   public static final synchronized void play(int index, boolean loop) {
      if(sfxEnabled) {
         try {
            // Asking again for the looping sound that is already playing does nothing, so it is
            // not restarted.
            if(playingIndex != index || !loop) {
               if(playingIndex != -1) {
                  stop(playingIndex);
               }

               if(sounds[index] == null) {
                  loadSound(index);
               }

               looping = loop;
               if(loop) {
                  sounds[index].play(0);
               } else {
                  sounds[index].play(1);
               }

               playingIndex = index;
            }
         } catch (Exception e) {
            ;
         }
      }

   }

   public static final synchronized void stop(int index) {
      if(index != -1) {
         if(playingIndex == index) {
            if(sounds[index] != null) {
               // looping is cleared before stop() so soundStateChanged does not replay the sound.
               // Looped sounds are dropped and reloaded on their next play.
               boolean wasLooping = looping;
               looping = false;
               sounds[index].stop();
               if(wasLooping) {
                  sounds[index] = null;
               }

               playingIndex = -1;
            }
         }
      }

   }

   public static final synchronized void stopAll() {
      for(int i = 0; i < sounds.length; ++i) {
         stop(i);
      }

   }

   public static final void vibrate() {
      if(vibrationEnabled) {
         try {
            DeviceControl.startVibra(100, 200L);
            return;
         } catch (Exception e) {
            ;
         }
      }

   }

   private static void loadSettings() {
      // On first run this creates record 1 (effects on) and record 2 (vibration off), matching the
      // static defaults.
      if(RecordStoreUtil.canOpen("GameEffect")) {
         byte[] sfxRecord = RecordStoreUtil.readRecord("GameEffect", 1);
         byte[] vibrationRecord = RecordStoreUtil.readRecord("GameEffect", 2);
         setSfxEnabled(sfxRecord[0] != 0);
         setVibrationEnabled(vibrationRecord[0] != 0);
      } else {
         RecordStoreUtil.createStore("GameEffect");
         RecordStoreUtil.addRecord("GameEffect", new byte[]{1});
         RecordStoreUtil.addRecord("GameEffect", new byte[1]);
      }

   }

   public static final boolean isSfxEnabled() {
      return sfxEnabled;
   }

   public static final void setSfxEnabled(boolean enabled) {
      RecordStoreUtil.setRecord("GameEffect", 1, new byte[]{(byte)(enabled ? 1 : 0)});
      sfxEnabled = enabled;
      if(!enabled) {
         stop(playingIndex);
      }

   }

   public static final void setVibrationEnabled(boolean enabled) {
      RecordStoreUtil.setRecord("GameEffect", 2, new byte[]{(byte)(enabled ? 1 : 0)});
      vibrationEnabled = enabled;
   }

   /**
    * Replays the current sound with play(0) when it reports event 1 while looping is set.
    */
   public final synchronized void soundStateChanged(Sound sound, int event) {
      if(looping) {
         if(event == 1) {
            if(playingIndex != -1) {
               if(sounds[playingIndex] != null) {
                  if(sound != null) {
                     if(sound.equals(sounds[playingIndex])) {
                        sound.play(0);
                     }
                  }
               }
            }
         }
      }

   }
}
