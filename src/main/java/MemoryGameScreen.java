/*
 * Runs a timed matching round. The top row shows groups of 2x2 shape grids with small cards
 * between them, and the player picks which of three slots holds their combined result. update
 * drives a state machine: phase 0 animates the cards open or closed, and phase 1 counts ticks
 * until a key press or timeout. onKeyPressed only records the pick, which update resolves on its
 * next tick. A correct pick scores a point and deals a new round, with harder settings every 30
 * points; a miss or timeout sets state 2.
 */
import javax.microedition.lcdui.Canvas;

public final class MemoryGameScreen extends BaseScreen
{
  private int phase;
  private int[] cards = new int[12];
  private int[] leftCards = new int[4];
  private int[] rightCards = new int[4];
  private int[] answers = new int[2];
  private int timeLimit;
  private int elapsedTicks;
  private int bounceStep;
  private int bouncePosition;
  private int bounceDirection = 1;
  private int bounceOffset;
  /**
   * Widths of the five flip frames, laid side by side in image 13; the frames shrink to 12 pixels
   * and widen again.
   */
  private int[] cardWidths = { 38, 26, 12, 26, 38 };
  /**
   * 0 while phase 0 opens the cards; 1 once opening has finished, so the next phase 0 closes them
   * first.
   */
  private int openState;
  private int selectedIndex;
  private int waitTicks;
  private int columns;
  private int rows;
  private boolean revealed = false;
  private boolean flipped = false;
  private boolean showingAnswers = false;
  private boolean matched = false;
  private boolean selectionActive = false;
  /**
   * Stays -1 until a key picks slot 0, 1 or 2 during phase 1.
   */
  private int firstPick = -1;
  private int correctSlot = -1;
  private int wrongCount;
  /**
   * Alternates the two decoy sets between the wrong slots each time drawCards draws one.
   */
  private boolean swapSide = false;

  public MemoryGameScreen(GameHost host, GameSettings settings) {
    super(host, settings);
  }

  public final void enter() {
    // Host state 0 starts a new game. State 2 only resets the host state to 0 and leaves this
    // game's fields as they were. Other states do nothing.
    switch (this.gameHost.getState())
    {
    case 0:
      startGame();
      break;
    case 2:
      this.gameHost.setState((byte)0);
    }
  }
  private void startGame() {
    this.score = 0;
    this.worldIndex = 0;
    // Starts with two groups, one card between them and a 120-tick limit. shuffle runs after these
    // are set because it deals by rows and columns.
    this.columns = 2;
    this.rows = 1;
    this.timeLimit = 120;
    this.openState = 0;
    this.showingAnswers = false;
    this.revealed = false;
    this.flipped = false;
    this.selectedIndex = 0;
    this.wrongCount = 0;
    this.firstPick = -1;
    this.waitTicks = 0;
    this.elapsedTicks = 0;
    this.phase = 0;
    shuffle();
    this.state = 0;
  }

  public final void update() {
    super.update();
    switch (this.state)
    {
    case 1:
      switch (this.phase)
      {
      case 0:
        // Opening steps selectedIndex up to 4, then reveals and enters phase 1; with openState at
        // 1 the same steps run backwards to close.
        if (this.openState == 0) {
          // The first opening tick only raises flipped; the flip frames then advance by one index
          // per tick.
          if (!this.flipped) {
            this.flipped = true;
            break;
          }

          if (this.selectedIndex < 4)
            this.selectedIndex += 1;
          else {
            this.revealed = true;
            this.openState = 1;

            this.phase = 1;
          }
        }
        else if (this.flipped) {
          this.flipped = false;
          this.revealed = false;
        } else if (this.selectedIndex > 0) {
          this.selectedIndex -= 1;
        } else
        {
          this.openState = 0;
        }
        break;
      case 1:
        // Resolves once the time runs out or a key has set firstPick. With no pick, firstPick
        // stays -1 and is compared with correctSlot as it stands.
        if ((this.elapsedTicks >= this.timeLimit) || (this.firstPick != -1)) {
          this.selectionActive = false;

          if (this.firstPick == this.correctSlot)
            this.matched = true;
          else
            this.matched = false;
          // The result stays on screen for 20 ticks before play moves on.
          if (this.waitTicks < 20) {
            this.showingAnswers = true;
            this.waitTicks += 1;
            break;
          }if (this.matched) {
            this.showingAnswers = false;
            this.revealed = false;
            this.wrongCount = 0;
            this.firstPick = -1;
            this.waitTicks = 0;
            this.elapsedTicks = 0;
            // nextRound runs before shuffle so that a level-up's new column and row counts apply
            // to the freshly dealt cards.
            nextRound();
            shuffle();
            this.phase = 0;
          } else {
            // On a miss, firstPick, waitTicks and elapsedTicks are not cleared here; startGame
            // clears them for the next game.
            this.state = 2;
            SoundManager.vibrate();
          }
          return;
        }

        this.selectionActive = true;

        // Step grows every 24 ticks (300, then 600); bouncePosition bounces between 0 and 2048,
        // toggling bounceOffset between -1 and 0.
        this.bounceStep = (((++this.elapsedTicks / 24) + 1) * 300);
        this.bouncePosition += this.bounceStep * this.bounceDirection;
        if ((this.bouncePosition >> 10) > 1) {
          this.bounceDirection = -1;

          this.bounceOffset = -1;
        } else if ((this.bouncePosition >> 10) < 0) {
          this.bounceDirection = 1;

          this.bounceOffset = 0;
        }
        // For a limit that is a multiple of 24 the interval is limit / 8, so wrongCount gains 8
        // over a full round: 120 gives 15 and 24 gives 3. The limit never drops below 24, because
        // it falls only at scores 30, 60, 90 and 120.
        int interval = this.timeLimit / 24 * 3;
        if (this.elapsedTicks % interval == 0) this.wrongCount += 1;
      }

      break;
    }
  }

  public final void paint(ImageRenderer r) { super.paint(r);

    // wrongCount selects a 20-pixel frame of image 23.
    r.drawImageClipped(23, 5, 5, 20, 27, -(0 + this.wrongCount * 20), 0);
    for (int i = 0; i < 3; i++) {
      int ax = 11 + i * 58;
      // Each slot draws the current flip frame and its base sprite, both shifted by bounceOffset,
      // and draws its shapes only once revealed is set.
      drawSelector(r, ax, 111 + this.bounceOffset);
      r.drawImageClipped(13, 11 + i * 58, 144 + this.bounceOffset, 38, 37, -(0 + i * 38), -40);
      if (this.revealed) drawCards(r, i, ax);
    }

    if (this.flipped) {
      for (int gi = 0; gi < this.columns; gi++) {
        // Each group starts 68 pixels after the previous one: a 38-pixel selector, a 5-pixel gap,
        // a 20-pixel card and another 5-pixel gap.
        int sx = centerX(this.columns, this.rows) + gi * 68;
        int sStart = gi * 4;
        drawSelector(r, sx, 39);
        if (this.revealed) {
          for (int ci = sStart; ci < sStart + 4; ci++)
            drawShape(r, this.cards[ci], sx + 5 + (ci % 2 == 0 ? 0 : 14), 44 + (ci - sStart < 2 ? 0 : 14), 0);
        }
      }
      for (int ri = 0; ri < this.rows; ri++) {
        // Card ri sits in the gap after group ri; with 2 columns and 1 row, centerX is 35 and the
        // card lands at 35 + 38 + 5 = 78.
        int rx = centerX(this.columns, this.rows) + (this.columns - (this.rows - ri)) * 38 + (ri * 2 + 1) * 5 + ri * 20;
        drawCardBack(r, this.answers[ri], rx);
      }
    }

    if (this.showingAnswers) {
      for (int i = 0; i < 3; i++) {
        drawAnswerSlot(r, 18 + i * 58, 82, this.correctSlot == i ? 1 : 0);
      }
    }
    drawOverlay(r);
  }

  private int centerX(int cols, int rows)
  {
    // Row width is 38 per group, 20 per card and 5 per gap. For 2 groups and 1 card that is 106,
    // giving (176 - 106) / 2 = 35; for 3 and 2 it is 174, giving 1.
    return (176 - (cols * 38 + rows * 20 + (cols + rows - 1) * 5)) / 2;
  }

  private void drawCardBack(ImageRenderer r, int opt, int x) {
    r.drawImageClipped(13, x, 48, 20, 20, -(114 + opt * 20), -57);
  }

  private void drawAnswerSlot(ImageRenderer r, int x, int y, int selected) {
    r.drawImageClipped(13, x, y, 24, 24, -150, -(0 + selected * 24));
  }

  private void drawSelector(ImageRenderer r, int x, int yPos) {
    int off = 0;
    // Narrow frames are centred in the 38-pixel slot: frame 2 is 12 pixels wide, so off is |12 -
    // 38| / 2 = 13.
    if (this.selectedIndex != 0) off = Math.abs((this.cardWidths[this.selectedIndex] - this.cardWidths[0]) / 2);
    r.drawImageClipped(13, off + x, yPos, this.cardWidths[this.selectedIndex], 38, -slotOffset(this.selectedIndex), 0);
  }

  private int slotOffset(int i)
  {
    // Sums the earlier frame widths plus a 1-pixel gap after each: slotOffset(2) = 38 + 1 + 26 + 1
    // = 66.
    if (i == 0) return 0;
    return slotOffset(i - 1) + this.cardWidths[(i - 1)] + 1;
  }

  private void shuffle()
  {
    // Fills all twelve cells even when only two groups show; only the first columns * 4 cells are
    // read.
    fillRandom(this.cards);
    for (int i = 0; i < this.rows; i++) {
      this.answers[i] = GameLoop.randomBelow(2);
    }
    fillCards();
    this.correctSlot = GameLoop.randomBelow(3);
  }

  private void fillRandom(int[] arr) {
    for (int i = 0; i < arr.length; i++) arr[i] = GameLoop.randomBelow(8);
  }

  private void fillCards()
  {
    // combine the groups into the expected result, then pick two decoys that differ from it
    int[] reference = new int[4];
    for (int group = 0; group < this.columns; group++) {
      int answer = group == 0 ? 0 : this.answers[(group - 1)];
      int start = 4 * group;
      for (int ci = start; ci < start + 4; ci++) {
        switch (group) {
        case 0:
          reference[ci] = this.cards[ci]; break;
        default:
          // Group 0 is copied. A later group's cell keeps the reference value only where the two
          // are equal, and becomes 0 instead when that group's card is 1; any difference gives -1.
          // For reference 3 and card 3, card 0 keeps 3 and card 1 gives 0, while card 5 gives -1.
          int refI = ci - start;
          if (reference[refI] == this.cards[ci])
            reference[refI] = (answer == 0 ? this.cards[ci] : 0);
          else
            reference[refI] = -1;
        }
      }
    }

    // Decoys are drawn again until they differ from the reference in at least one cell, and the
    // right set must also differ from the left.
    do
    {
      fillRandom(this.leftCards);
    }

    while (sameAs(reference, this.leftCards));
    do
    {
      fillRandom(this.rightCards);
    }

    while ((sameAs(this.leftCards, this.rightCards)) || (sameAs(reference, this.rightCards)));
  }

  private boolean sameAs(int[] arr1, int[] arr2) {
    // Compares positions up to arr2's length; for four-cell arrays the result is true only when
    // every cell matches.
    int same = 0;
    for (int i = 0; i < arr2.length; i++) if (arr1[i] == arr2[i]) same++;
    return same >= 4;
  }

  private void drawShape(ImageRenderer r, int shape, int dx, int dy, int selected) {
    int sz = 14;
    // Values other than 1 to 5 draw nothing and leave the cell empty. A nonzero selected paints
    // white instead of colour 16541985.
    if (selected == 0)
      r.setColor(16541985);
    else
      r.setColorRgb(255, 255, 255);
    switch (shape)
    {
    case 1:
      r.fillTriangle(dx, dy + sz - 1, dx + sz, dy - 2, dx + sz, dy + sz - 1); break;
    case 2:
      r.fillTriangle(dx, dy, dx + sz - 1, dy + sz - 1, dx, dy + sz - 1); break;
    case 3:
      r.fillTriangle(dx, dy, dx + sz - 1, dy - 1, dx, dy + sz - 1); break;
    case 4:
      r.fillTriangle(dx, dy, dx + sz, dy, dx + sz, dy + sz); break;
    case 5:
      r.fillRect(dx, dy, sz, sz);
    }
  }

  /**
   * Wrong slots alternate the decoy sets through swapSide. When correctSlot is one of 0 to 2, the
   * flag flips twice per paint, so the lower-numbered wrong slot shows leftCards every frame.
   */
  private void drawCards(ImageRenderer r, int whichSlot, int offsetX) { if (whichSlot != this.correctSlot) {
      for (int i = 0; i < 4; i++) {
        int shape = !this.swapSide ? this.leftCards[i] : this.rightCards[i];

        // drawShape fills without setting a clip of its own, so the clip left by the last sprite
        // call is widened to the full screen first.
        r.setClipRect(0, 0, 176, 208);

        drawShape(r, shape, offsetX + 5 + (i % 2 == 0 ? 0 : 14), 111 + this.bounceOffset + 5 + (i < 2 ? 0 : 14), 0);
      }
      this.swapSide = !this.swapSide;

      return;
    }for (int gi = 0; gi < this.columns; gi++) {
      // In the correct slot, every group is drawn into the same 2x2 cells, and each group's card
      // value is passed as selected to choose its colour.
      int answer = gi == 0 ? 0 : this.answers[(gi - 1)];
      int start = 4 * gi;
      for (int ci = start; ci < start + 4; ci++) {
        r.setClipRect(0, 0, 176, 208);

        drawShape(r, this.cards[ci], offsetX + 5 + (ci % 2 == 0 ? 0 : 14), 111 + this.bounceOffset + 5 + (ci - start < 2 ? 0 : 14), answer);
      }
    }
  }

  private void nextRound()
  {
    // The score stops at 999. At 30, 60, 90 and 120 the world index rises and the limit drops by
    // 24; from the third level-up, at 90, rounds use three groups and two cards. A level-up sets
    // state 3; otherwise play continues in state 1.
    if (this.score < 999) this.score += 1;
    if ((this.score % 30 == 0) && (this.score <= 120) && (this.score < 999)) {
      this.worldIndex += 1;

      this.timeLimit -= 24;
      if (this.worldIndex > 2) {
        this.columns = 3;
        this.rows = 2;
      }
      this.state = 3;
      this.phase = 0;
      return;
    }
    this.state = 1;
    this.phase = 0;
  }

  public final void onKeyPressed(int keyCode) {
    super.onKeyPressed(keyCode);
    switch (this.state)
    {
    case 1:
      switch (this.phase)
      {
      case 1:
        switch (keyCode)
        {
        case Canvas.KEY_NUM1:
          // Keys 1 to 3 record slots 0 to 2 only while selectionActive is set. update raises it
          // during counting and drops it at resolution, so a second press before that tick
          // overwrites the first.
          if (this.selectionActive) this.firstPick = 0;
          break;
        case Canvas.KEY_NUM2:
          if (this.selectionActive) this.firstPick = 1;
          break;
        case Canvas.KEY_NUM3:
          if (this.selectionActive) this.firstPick = 2;
          break;
        }
      }
    }
  }
}
