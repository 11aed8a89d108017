/*
 * Builds and caches bitmaps for the 36 cards of weights 6 to 14 and for the card back, then hands
 * them out by weight and suit. All drawing happens in the constructor. prepareCards composes each
 * face on a blank Card.CARD_WIDTH by Card.CARD_HEIGHT bitmap from a shared background, a suit or
 * face picture and a corner label read from the cards_mini asset folder, and it advances the
 * progress bar as it goes. drawShirts then loads the card back. The last instance constructed is
 * kept in a static field for getIntstance.
 */
package com.telleza.durak.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.telleza.durak.CustomProgressbar;

import java.io.IOException;
import java.io.InputStream;

public class CardDrawer {

    @SuppressLint("StaticFieldLeak")
    private static CardDrawer self = null;

    private Context ctx;
    private Bitmap shirt;
    /**
     * Static, so the background loaded for the first card drawn is reused by every later card and
     * instance.
     */
    private static Bitmap background;
    /**
     * The index is weight minus 6, so weight 11 maps to "j" and 14 to "a".
     */
    private String pieces[] = {"6", "7", "8", "9", "10", "j", "q", "k", "a"};
    private String colors[] = {"hearts", "diamonds", "spades", "clubs"};
    private Bitmap cards[] = new Bitmap[36]; /* 36 карт */
    private CustomProgressbar mProgress;
    /**
     * The constructor's size. drawLittleCard uses it only to scale and place the corner label,
     * while the card bitmaps themselves use Card.CARD_WIDTH and Card.CARD_HEIGHT.
     */
    private int width;
    private int height;

    /**
     * Starts at construction, so the first measured gap also covers the setup before the loop.
     */
    private long lastTime = System.currentTimeMillis(); /*тестируем время отрисовки карт*/
    private long sumTime = 0;

    public CardDrawer(Context ctx, CustomProgressbar progressBar, int width, int height) {
        this.ctx = ctx;
        this.width = width;
        this.height = height;
        this.mProgress = progressBar;

        prepareCards();

        self = this;
    }

    public static CardDrawer getIntstance() {
        return self;
    }

    private String getKeyLetterByColor(int suit) {
        return colors[suit];
    }


    private String getKeyLetterByWeight(int weight) {
        return pieces[weight - Card.MIN_WEIGHT_36];
    }

    private void drawBackground() {
        // Определяем файл, откуда будем грузить иконку карты
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opt.inDither = true;
        InputStream ims;
        Bitmap background = null;
        Bitmap bmp_background;
        try {
            String file_name = "cards_mini/card_back.png";
            ims = ctx.getAssets().open(file_name);
            // загружаем картинку из файла
            bmp_background = BitmapFactory.decodeStream(ims, null, opt);
            ims.close();
            // The decoded image is scaled to card size and the unscaled one is recycled, since
            // only the scaled copy is kept.
            background = Bitmap.createScaledBitmap(bmp_background, Card.CARD_WIDTH, Card.CARD_HEIGHT, true);
            bmp_background.recycle();

        } catch (IOException ex) {
            // On a read error the static background keeps its previous value.
            return;
        }
        CardDrawer.background = background;
    }

    private void drawLittleCard(Canvas canvas, int weight, int suit) {

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opt.inDither = true;
        InputStream ims;
        int delta_x, delta_y, delta_lx, delta_ly;
        int scaled_width, scaled_height, scaled_lwidth, scaled_lheight;

        if (background == null) {
            drawBackground();
        }
        canvas.drawBitmap(background, 0, 0, new Paint());

        // Определяем масштабное соотношение исходного изображения и того,
        // куда хотим разместить
        float scale_value = 0.35f;
        float scale_value_left = 0.06f;
        float scale_value_top = 0.02f;
        // With width 100 and height 150, the label is 35 by 47 pixels (150 × 0.35 × 0.9 = 47.25,
        // rounded) and sits 6 pixels from the left and 3 from the top.
        scaled_lwidth = Math.round(width * scale_value);
        scaled_lheight = (int) Math.round(height * scale_value * 0.9);
        delta_lx = Math.round(width * scale_value_left);
        delta_ly = Math.round(height * scale_value_top);

        String file_name;
        // Определяем файл, откуда будем грузить иконку карты
        if (weight < 11) {
            file_name = "cards_mini/card_"
                    + getKeyLetterByColor(suit) + ".png";
        } else {
            file_name = "cards_mini/card_" + getKeyLetterByWeight(weight) + "_"
                    + getKeyLetterByColor(suit) + ".png";
        }

        Bitmap bmp_suit = null;
        Bitmap bmp_suit2;
        float card_suit_correct = 0.99421966f;
        scaled_width = Card.CARD_WIDTH;
        scaled_height = (int) (scaled_width * card_suit_correct);
        delta_x = 0;
        // The picture starts just below most of the corner label's height, so a 47-pixel label
        // gives a delta_y of 42.
        delta_y = (int) (scaled_lheight * 0.9);
        try {
            ims = ctx.getAssets().open(file_name);
            // загружаем картинку из файла
            bmp_suit = BitmapFactory.decodeStream(ims, null, opt);
            ims.close();
            bmp_suit2 = Bitmap.createScaledBitmap(bmp_suit, scaled_width,
                    scaled_height, true);
            bmp_suit.recycle();
            bmp_suit = bmp_suit2;

        } catch (IOException ex) {
            // If the picture cannot be read, the card keeps only its background and the corner
            // label is not drawn either.
            return;
        }
        canvas.drawBitmap(bmp_suit, delta_x, delta_y, new Paint());

        String letter;
        // The label file depends on weight and on the suit's colour only, so two suits of the same
        // colour share it.
        letter = "cards_mini/card_" + getKeyLetterByWeight(weight) + "_"
                + getColorLetter(suit) + ".png";

        Bitmap littleLetter;

        try {
            ims = ctx.getAssets().open(letter);
            // загружаем картинку из файла
            littleLetter = BitmapFactory.decodeStream(ims, null, opt);
            ims.close();
            Bitmap littleLetter2 = Bitmap.createScaledBitmap(littleLetter,
                    scaled_lwidth, scaled_lheight, true);
            canvas.drawBitmap(littleLetter2, delta_lx, delta_ly,
                    new Paint());

            Matrix m = new Matrix();
            m.postRotate(180);

            m.postTranslate(0, 0);

            // создаем новый bitmap по матрице
            Bitmap.createBitmap(littleLetter2, 0, 0, scaled_lwidth,
                    scaled_lheight, m, true).recycle();
            littleLetter.recycle();
            littleLetter = null;
        } catch (IOException ex) {
        }
    }

    /**
     * Any suit outside 0 to 3 falls back to black.
     */
    private String getColorLetter(int suit) {
        String color_letter = "black";
        switch (suit) {
            case Card.SUIT_HEARTS:
            case Card.SUIT_DIAMONDS:
                color_letter = "red";
                break;
            case Card.SUIT_SPADES:
            case Card.SUIT_CLUBS:
                color_letter = "black";
                break;
        }
        return color_letter;
    }

    /**
     * Сформировать битмапы всех карт
     */
    private void prepareCards() {
        Bitmap.Config conf = Bitmap.Config.ARGB_4444;
        // рисуем сами карты
        for (int i = Card.MIN_WEIGHT_36; i <= Card.MAX_WEIGHT; i++) {
            // Progress rises by 12 per weight, from 0 at weight 6 to 96 at weight 14.
            mProgress.setProgress((i - Card.MIN_WEIGHT_36) * 12);

            for (int j = 0; j < 4; j++) {
                long newTime = System.currentTimeMillis();

                final Bitmap bitmap = Bitmap.createBitmap(Card.CARD_WIDTH, Card.CARD_HEIGHT, conf);
                final Canvas canvas = new Canvas(bitmap);
                drawLittleCard(canvas, i, j);
                // The slot comes from Card.getCardIndex, which getCardBitmap also uses, so both
                // read the same layout.
                cards[Card.getCardIndex(i, j)] = bitmap;

                int diffTime = (int) (newTime - lastTime);
                lastTime = newTime;
                sumTime += diffTime;
            }
        }
        drawShirts();

        Log.d("CARD_DRAWER", "DRAW CARD sumTime=" + sumTime + "ms");
    }

    /**
     * Стандартизация рубашки карты заданного размера
     */
    private void drawShirts() {
        // Определяем файл, откуда будем грузить иконку карты
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opt.inDither = true;
        InputStream ims;
        Bitmap bmp_shirt = null;
        Bitmap bmp_shirt_land;
        String file_name = "cards_mini/card_shirt.png";
        try {
            ims = ctx.getAssets().open(file_name);
            // загружаем картинку из файла
            bmp_shirt = BitmapFactory.decodeStream(ims, null, opt);
            ims.close();
            // Only this scaled back is kept, and getCardBitmap returns it for any face-down card.
            shirt = Bitmap.createScaledBitmap(bmp_shirt, Card.CARD_WIDTH, Card.CARD_HEIGHT, true);
        } catch (IOException ex) {
            return;
        }

        bmp_shirt.recycle();
        bmp_shirt = null;

        file_name = "cards_mini/cadr_mini_shirt_land.png";
        try {
            ims = ctx.getAssets().open(file_name);
            // загружаем картинку из файла
            bmp_shirt_land = BitmapFactory.decodeStream(ims, null, opt);
            ims.close();
        } catch (IOException ex) {
            return;
        }
        bmp_shirt_land.recycle();
        bmp_shirt_land = null;
    }

    /**
     * Получить картинку карты
     *
     * @param weight   - достоинство
     * @param suit     - масть
     * @param isShirt - нужно ли вернуть рубашку
     * @return ссылка на Bitmap
     */
    public Bitmap getCardBitmap(int weight, int suit, boolean isShirt) {
        // Returns the cached Bitmap objects themselves, so all callers share them.
        return isShirt ? shirt : cards[Card.getCardIndex(weight,suit)];
    }

}
