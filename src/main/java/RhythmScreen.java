/*
 * Runs a sequence game on top of BaseScreen: a queue of entries slides right, each asking for key
 * 1, 2 or 3. updateLane moves each entry through states 0 waiting, 1 moving, 2 matched and 3
 * missed. A match scores, shifts the queue forward and appends a fresh entry, while a missed entry
 * reaching x 111 sets state 2. Every 30 points up to 120 the queue gets longer and faster.
 */
import javax.microedition.lcdui.Canvas;

public final class RhythmScreen extends BaseScreen {
   private int laneCount = 5;
   /**
    * Per-entry arrays, all sized laneCount and reallocated together in resetGame and advanceLevel;
    * index 0 is the front of the queue.
    */
   private int[] laneStates;
   private int[] laneKeys;
   /**
    * Pose for drawPhase: 1 while a matched entry is at x 109 or beyond, 2 after a miss, otherwise
    * 0.
    */
   private int phase;
   private int[] laneDelays;
   private int[] laneX;
   private int[] laneTimers;
   private int[] noteX;
   private int[] noteY;
   private int frameIndex;
   private int frameCounter;
   /**
    * Pending key 0 to 2, or -1 for none. updateLane clears it while an entry is still at x 5 or
    * less, and when a match consumes it.
    */
   private int pressedLane = -1;
   private int speedBonus;
   /**
    * Key of the previous entry, kept across resets, so from world 2 on no two consecutive entries
    * ask for the same key.
    */
   private int lastKey = -1;

   public RhythmScreen(GameHost gameHost, GameSettings scoreStore) {
      super(gameHost, scoreStore);
   }

   public final void enter() {
      switch(super.gameHost.getState()) {
      case 0:
         this.resetGame();
         return;
      case 2:
         super.gameHost.setState((byte) 0);
         return;
      default:
      }
   }

   private void resetGame() {
      score = 0;
      worldIndex = 0;
      this.laneCount = 5;
      this.speedBonus = 0;
      this.phase = 0;
      this.laneStates = new int[this.laneCount];
      this.laneKeys = new int[this.laneCount];
      this.laneDelays = new int[this.laneCount];
      this.laneX = new int[this.laneCount];
      this.laneTimers = new int[this.laneCount];
      this.noteX = new int[this.laneCount];
      this.noteY = new int[this.laneCount];

      for(int lane = 0; lane < this.laneCount; ++lane) {
         this.initLane(lane);
      }

      state = 0;
   }

   private void initLane(int lane) {
      this.laneStates[lane] = 0;
      if(worldIndex < 2) {
         this.laneKeys[lane] = GameLoop.randomBelow(3);
      } else {
         do {
            this.laneKeys[lane] = GameLoop.randomBelow(3);
         } while(this.laneKeys[lane] == this.lastKey);
      }

      this.lastKey = this.laneKeys[lane];
      this.laneX[lane] = -36;
      // Start offset from 0 to -12: the entry waits until the one ahead reaches this x.
      this.laneDelays[lane] = -1 * GameLoop.randomBelow(13);
   }

   public final void update() {
      super.update();
      switch(state) {
      case 1:
         ++this.frameCounter;
         // frameIndex steps 0, 1, 2 every 10 updates for drawBars; on update 30 the counter resets
         // while the index stays 2.
         if(this.frameCounter < 10) {
            this.frameIndex = 0;
         } else if(this.frameCounter < 20) {
            this.frameIndex = 1;
         } else if(this.frameCounter < 30) {
            this.frameIndex = 2;
         } else {
            this.frameCounter = 0;
         }

         for(int lane = 0; lane < this.laneCount; ++lane) {
            this.updateLane(lane);
         }
      default:
      }
   }

   private void updateLane(int lane) {
      switch(this.laneStates[lane]) {
      case 0:
         if(lane == 0 && this.laneX[lane] == -36) {
            this.laneStates[lane] = 1;
            return;
         }

         // Later entries start once the entry ahead reaches laneDelays[lane], so starting gaps run
         // roughly 24 to 36 pixels.
         if(this.laneX[lane - 1] >= this.laneDelays[lane]) {
            this.laneStates[lane] = 1;
            return;
         }
         break;
      case 1:
         // Moves 3 + speedBonus pixels per update. At speed 3 from -36 an entry passes x 5 after
         // 14 updates and reaches 92 after 43, so a key is accepted during updates 14 to 42.
         this.laneX[lane] += this.speedBonus + 3;
         if(this.laneX[lane] > 5) {
            if(this.laneX[lane] >= 92) {
               this.laneStates[lane] = 3;
               return;
            }

            if(this.isMatch(lane)) {
               this.noteX[lane] = this.laneX[lane] - 2;
               this.noteY[lane] = 52;
               this.pressedLane = -1;
               this.laneStates[lane] = 2;
               return;
            }
            break;
         }

         // Presses made before the entry enters the zone are discarded.
         this.pressedLane = -1;
         return;
      case 2:
         this.laneX[lane] += this.speedBonus + 3;
         // From x 97 the timer grows each update, and drawLane lowers the entry by that many
         // pixels.
         if(this.laneX[lane] >= 97) {
            ++this.laneTimers[lane];
         }

         --this.noteX[lane];
         this.noteY[lane] -= 2;
         if(this.laneX[lane] >= 109) {
            this.phase = 1;
         }

         // At x 111 shiftLanes drops index 0 and appends a new entry, then advanceLevel scores.
         if(this.laneX[lane] >= 111) {
            this.laneTimers[lane] = 0;
            this.phase = 0;
            this.shiftLanes();
            this.advanceLevel();
            return;
         }
         break;
      case 3:
         this.laneX[lane] += this.speedBonus + 3;
         if(this.laneX[lane] >= 97) {
            ++this.laneTimers[lane];
         }

         if(this.laneX[lane] >= 111) {
            // phase 2 selects the miss pose, and state 2 hands over to BaseScreen's end sequence.
            this.phase = 2;
            state = 2;
            SoundManager.vibrate();
         }
      }

   }

   private void advanceLevel() {
      if(score < 999) {
         ++score;
      }

      // The queue grows by one entry (5 at the start, 9 at world 4) and is rebuilt from scratch,
      // dropping entries on screen. Speed becomes 4 for worlds 1 and 2 and 5 from world 3.
      if(score % 30 == 0 && score <= 120 && score < 999) {
         ++worldIndex;
         ++this.laneCount;
         this.laneStates = new int[this.laneCount];
         this.laneKeys = new int[this.laneCount];
         this.laneDelays = new int[this.laneCount];
         this.laneX = new int[this.laneCount];
         this.laneTimers = new int[this.laneCount];
         this.noteX = new int[this.laneCount];
         this.noteY = new int[this.laneCount];

         for(int lane = 0; lane < this.laneCount; ++lane) {
            this.initLane(lane);
         }

         if(worldIndex < 3) {
            this.speedBonus = 1;
         } else {
            this.speedBonus = 2;
         }

         state = 3;
      } else {
         state = 1;
      }
   }

   private boolean isMatch(int lane) {
      switch(this.pressedLane) {
      case 0:
      case 1:
      case 2:
         // An entry matches only if it is first in the queue or its predecessor is already
         // matched, so entries are matched in order. Otherwise the case falls through to return
         // false.
         if(lane > 0 && this.laneStates[lane - 1] == 2 || lane == 0) {
            if(this.laneKeys[lane] == this.pressedLane) {
               return true;
            }
         }
      default:
         return false;
      }
   }

   /**
    * Copies every per-entry field down one index, then refills the last index with initLane.
    */
   private void shiftLanes() {
      for(int lane = 0; lane < this.laneCount - 1; ++lane) {
         this.laneStates[lane] = this.laneStates[lane + 1];
         this.laneKeys[lane] = this.laneKeys[lane + 1];
         this.laneDelays[lane] = this.laneDelays[lane + 1];
         this.laneX[lane] = this.laneX[lane + 1];
         this.laneTimers[lane] = this.laneTimers[lane + 1];
         this.noteX[lane] = this.noteX[lane + 1];
         this.noteY[lane] = this.noteY[lane + 1];
      }

      this.initLane(this.laneCount - 1);
   }

   public final void paint(ImageRenderer renderer) {
      super.paint(renderer);
      renderer.drawImageClipped(15, 0, 134, 101, 31, -30, -180);
      this.drawBars(renderer);

      for(int lane = 0; lane < this.laneCount; ++lane) {
         this.drawLane(renderer, lane);
      }

      this.drawPhase(renderer, this.phase);
      super.drawOverlay(renderer);
   }

   private void drawPhase(ImageRenderer renderer, int phase) {
      if(phase != 2) {
         renderer.drawImageClipped(15, 89, 0, 87, 179, -(0 + phase * 88), 0);
      } else {
         renderer.drawImageClipped(15, 89, 0, 87, 179, 0, 0);
         renderer.drawImageClipped(15, 123, 32, 37, 56, -176, 0);
      }

   }

   private void drawBars(ImageRenderer renderer) {
      for(int i = 0; i < 6; ++i) {
         renderer.drawImageClipped(15, 1 + i * 16, 151, 11, 11, -(132 + this.frameIndex * 12), -180);
      }

   }

   /**
    * State 0 entries are not drawn. States 1 and 3 use the key's row at 57 + key * 39, and a
    * matched entry switches to a fixed sprite while its note rises from noteX, noteY.
    */
   private void drawLane(ImageRenderer renderer, int lane) {
      switch(this.laneStates[lane]) {
      case 1:
         renderer.drawImageClipped(15, this.laneX[lane], 106, 36, 39, -176, -(57 + this.laneKeys[lane] * 39));
         return;
      case 2:
         renderer.drawImageClipped(15, this.laneX[lane], 106 + this.laneTimers[lane], 36, 39, -176, -174);
         renderer.drawImageClipped(15, this.noteX[lane], this.noteY[lane], 16, 62, -213, -(0 + this.laneKeys[lane] * 63));
         return;
      case 3:
         renderer.drawImageClipped(15, this.laneX[lane], 106 + this.laneTimers[lane], 36, 39, -176, -(57 + this.laneKeys[lane] * 39));
      default:
      }
   }

   /**
    * Acts only in state 1; the key is stored until updateLane uses or clears it.
    */
   public final void onKeyPressed(int keyCode) {
      super.onKeyPressed(keyCode);
      switch(state) {
      case 1:
         switch(keyCode) {
         case Canvas.KEY_NUM1:
            this.pressedLane = 0;
            return;
         case Canvas.KEY_NUM2:
            this.pressedLane = 1;
            return;
         case Canvas.KEY_NUM3:
            this.pressedLane = 2;
            return;
         }
      default:
      }
   }
}
