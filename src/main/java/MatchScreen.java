/*
 * Runs a six-slot reaction game on top of BaseScreen. spawnItem places an item in a random empty
 * slot, tickItem animates it over six frames of interval updates and spawns the next, and checkHit
 * judges it once partway through. Keys 1 to 3 set a temporary mode 2, 3 or 4, covering slot pairs
 * 0/3, 1/4 and 2/5. An item judged while its pair is uncovered sets state 2; otherwise the score
 * rises. interval shrinks as worldIndex grows, so everything speeds up.
 */
import javax.microedition.lcdui.Canvas;

public final class MatchScreen extends BaseScreen {
   /**
    * Art row per slot; spawnItem rewrites all six entries at every spawn.
    */
   private int[] variants = new int[6];
   /**
    * 0 for an empty slot, 1 for an active item; activeCount counts the 1s.
    */
   private int[] slotStates = new int[6];
   /**
    * Pose: 0 and 1 alternate while idle, and keys 1 to 3 set 2, 3 or 4 for interval updates.
    */
   private int mode;
   private int[] slotTimers = new int[6];
   private int modeTimer;
   /**
    * Evaluated while modeTimer is still 0, so the first idle switch comes after 5 updates.
    */
   private int nextTimer = this.modeTimer + 5;
   private int interval;
   private boolean penalty = false;
   private int activeCount;
   private int lastSlot;
   private int pickedSlot;

   public MatchScreen(GameHost gameHost, GameSettings scoreStore) {
      super(gameHost, scoreStore);
   }

   /**
    * Host state 0 starts a fresh game. State 2 is only cleared back to 0, so the current game
    * continues, and other states change nothing.
    */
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

      for(int slot = 0; slot < 6; ++slot) {
         this.slotStates[slot] = 0;
         this.slotTimers[slot] = 0;
      }

      this.activeCount = 0;
      this.penalty = false;

      this.spawnItem();
      state = 0;
   }

   private void spawnItem() {
      int slot;
      do {
         // Retries until it finds an empty slot. Spawns happen only while activeCount is below 2,
         // so a free slot always exists.
         slot = GameLoop.randomBelow(6);
      } while(this.slotStates[slot] != 0);

      this.slotStates[slot] = 1;
      ++this.activeCount;
      this.lastSlot = slot;

      for(int i = 0; i < this.variants.length; ++i) {
         if(worldIndex < 2) {
            this.variants[i] = 0;
         } else if(worldIndex < 3) {
            this.variants[i] = GameLoop.randomBelow(2);
         } else {
            this.variants[i] = 1;
         }
      }

      // Only variants[0] sets the pace. worldIndex 0 gives 10, 1 gives 9, 2 gives 8 or 3, 3 gives
      // 2 and 4 gives 1. worldIndex stops rising after 120 points, so interval stays at least 1
      // for the divisions.
      this.interval = this.variants[0] == 0?10 - worldIndex:5 - worldIndex;
   }

   private void advanceLevel() {
      if(score < 999) {
         ++score;
      }

      // At 30, 60, 90 and 120 points worldIndex rises and state 3 shows the flyer; score stops at
      // 999.
      if(score % 30 == 0 && score <= 120 && score < 999) {
         ++worldIndex;
         state = 3;
      } else {
         state = 1;
      }
   }

   public final void update() {
      super.update();
      switch(state) {
      case 1:
         // Idle: the timer counts to 10 for pose 1, then to 20 and back to 0 for pose 0, so the
         // poses alternate every 10 updates. A key pose starts at 40, 60 or 80, so when it ends it
         // takes the else branch back to pose 0.
         if(this.modeTimer < this.nextTimer) {
            ++this.modeTimer;
         } else {
            if(this.modeTimer == 10) {
               this.modeTimer = 10;
               this.mode = 1;
            } else {
               this.modeTimer = 0;
               this.mode = 0;
            }

            this.nextTimer = this.modeTimer + 10;
         }
         break;
      default:
         return;
      }

      int slot = 0;

      // Walks the slots in order and stops at the first hit, leaving state 2 for BaseScreen; empty
      // slots fall through to the next index.
      while(true) {
         if(slot < this.slotStates.length) {
            switch(this.slotStates[slot]) {
            case 1:
               if(this.checkHit(slot)) {
                  state = 2;
                  SoundManager.vibrate();
               } else {
                  if(this.penalty) {
                     this.advanceLevel();
                     // Moving the timer to interval * 3 makes the item's next frame the fourth of
                     // six.
                     this.slotTimers[slot] = this.interval * 3;
                  }

                  this.penalty = false;
               }

               this.tickItem(slot);
            default:
               if(state != 2) {
                  ++slot;
                  continue;
               }
            }
         }

         return;
      }
   }

   /**
    * An item lives 6 * interval updates, which are frames 0 to 5 in drawItem. Once its timer
    * reaches interval * 3 while fewer than two items are active, another spawns, for example at 30
    * for interval 10.
    */
   private void tickItem(int slot) {
      ++this.slotTimers[slot];
      if(this.slotTimers[slot] / this.interval >= 6) {
         --this.activeCount;
         this.slotTimers[slot] = 0;
         this.slotStates[slot] = 0;
      } else if(this.slotTimers[slot] >= this.interval * 3 && this.activeCount < 2) {
         this.spawnItem();
      }

   }

   private boolean checkHit(int slot) {
      // Judged only on the single update where the timer equals interval * 2 + interval / 2, for
      // example 25 for interval 10 or 2 for interval 1. A test marks a hit when the slot is in its
      // pair and that pair's mode is not active. The tests for the other pairs always set penalty,
      // so update scores whenever hit stays false.
      if(this.slotTimers[slot] == this.interval * 2 + this.interval / 2) {
         boolean hit = false;
         if(slot != 0 && slot != 3 || this.mode == 2) {
            this.penalty = true;
         } else {
            hit = true;
         }

         if(slot != 1 && slot != 4 || this.mode == 3) {
            this.penalty = true;
         } else {
            hit = true;
         }

         if(slot != 2 && slot != 5 || this.mode == 4) {
            this.penalty = true;
         } else {
            hit = true;
         }

         return hit;
      } else {
         return false;
      }
   }

   public final void paint(ImageRenderer renderer) {
      super.paint(renderer);
      this.drawCharacter(renderer);

      for(int slot = 0; slot < this.slotStates.length; ++slot) {
         if(this.slotStates[slot] == 1) {
            this.drawItem(renderer, slot);
         }
      }

      super.drawOverlay(renderer);
   }

   private void drawCharacter(ImageRenderer renderer) {
      switch(this.mode) {
      case 0:
      case 1:
         renderer.drawImageClipped(14, 56, 22, 64, 152, -(0 + this.mode * 64), 0);
         if(state == 2) {
            renderer.drawImageClipped(14, 77, 38 - (this.mode == 1?5:0), 22, 25, -195, -126);
         }
         break;
      case 2:
         if(this.pickedSlot != 0) {
            renderer.drawImageAnchored(14, 53, 22, 67, 152, -128, 0, 8192);
            if(state == 2) {
               renderer.drawImageAnchored(14, 61, 37, 27, 27, -218, -126, 8192);
            }
         } else {
            renderer.drawImageClipped(14, 56, 22, 67, 152, -128, 0);
            if(state == 2) {
               renderer.drawImageClipped(14, 87, 37, 27, 27, -218, -126);
            }
         }
         break;
      case 3:
         if(this.pickedSlot != 1 && this.pickedSlot >= 3) {
            renderer.drawImageClipped(14, 37, 22, 97, 152, -283, 0);
            if(state == 2) {
               renderer.drawImageClipped(14, 77, 39, 22, 25, -195, -126);
            }
         } else {
            renderer.drawImageAnchored(14, 42, 22, 97, 152, -283, 0, 8192);
            if(state == 2) {
               renderer.drawImageClipped(14, 77, 39, 22, 25, -195, -126);
            }
         }
         break;
      case 4:
         renderer.drawImageClipped(14, 44, 25, 88, 123, -195, 0);
         if(state == 2) {
            renderer.drawImageClipped(14, 77, 37, 22, 25, -195, -126);
         }
      }

   }

   private void drawItem(ImageRenderer renderer, int slot) {
      // The frame is timer / interval at 75 pixels each, so timer 25 with interval 10 is frame 2
      // at source x 150. Slots 0 to 2 draw at x 0, and slots 3 to 5 draw at x 101 through
      // drawImageAnchored.
      int srcX = 0 + this.slotTimers[slot] / this.interval * 75;
      int srcY = 153 + this.variants[slot] * 24;
      switch(slot) {
      case 0:
         renderer.drawImageClipped(14, 0, 36, 75, 24, -srcX, -srcY);
         return;
      case 1:
         renderer.drawImageClipped(14, 0, 98, 75, 24, -srcX, -srcY);
         return;
      case 2:
         renderer.drawImageClipped(14, 0, 147, 75, 24, -srcX, -srcY);
         return;
      case 3:
         renderer.drawImageAnchored(14, 101, 36, 75, 24, -srcX, -srcY, 8192);
         return;
      case 4:
         renderer.drawImageAnchored(14, 101, 98, 75, 24, -srcX, -srcY, 8192);
         return;
      case 5:
         renderer.drawImageAnchored(14, 101, 147, 75, 24, -srcX, -srcY, 8192);
      default:
      }
   }

   /**
    * Acts only in state 1, after BaseScreen's handling. The chosen pose lasts interval updates,
    * and pickedSlot keeps the latest spawned slot for drawCharacter.
    */
   public final void onKeyPressed(int keyCode) {
      super.onKeyPressed(keyCode);
      switch(state) {
      case 1:
         switch(keyCode) {
         case Canvas.KEY_NUM1:
            this.modeTimer = 40;
            this.nextTimer = this.modeTimer + this.interval;
            this.mode = 2;
            this.pickedSlot = this.lastSlot;
            return;
         case Canvas.KEY_NUM2:
            this.modeTimer = 60;
            this.nextTimer = this.modeTimer + this.interval;
            this.mode = 3;
            this.pickedSlot = this.lastSlot;
            return;
         case Canvas.KEY_NUM3:
            this.modeTimer = 80;
            this.mode = 4;
            this.nextTimer = this.modeTimer + this.interval;
            this.pickedSlot = this.lastSlot;
            return;
         }
      default:
      }
   }
}
