package app.transition;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Thread that animates a transition from sourcePixels to targetPixels by writing into outputPixels
 * and drawing image onto canvas. All three arrays are indexed row-major as i * width + j, so each
 * must hold at least width * height entries.
 */
public class TransitionThread extends Thread {

    /** Pixels calculados da imagem de origem (que está saindo) */
    private int[] sourcePixels;

    /** Pixels calculados da imagem de destino (que está entrando) */
    private int[] targetPixels;

    /** Pixels calculados da imagem de saída (que é exibida na tela) */
    private int[] outputPixels;

    private int bufferSize;

    /** Tipo de efeito */
    private int effect;

    /** Largura da imagem */
    private int width;

    /** Altura da imagem */
    private int height;

    /** Duração do efeito (em milissegundos) */
    private double duration;

    /** Imagem inicial */
    private BufferedImage startImage;

    /** Canvas que a imagem será desenhada */
    private RenderSurface canvas;

    /** Objeto de imagem que será exibida na tela */
    private BufferedImage image;

    /** Flag de cancelamento */
    public boolean cancelled;

    /** Estado da thread */
    public transient boolean busy;

    /** Elementos da lista são os tempos necessários para exibir todos os quadros da animação */
    private ArrayList frameTimes = new ArrayList<>();

    /**
     * Instante, em milissegundos, em que o último quadro da animação foi exibido
     */
    private long lastFrameTime;

    /**
     * Número de quadros desenhados na tela
     */
    public int frameCount;

    // Transições usando 2 imagens

    /**
     * Efeito de cortina, na direção indicada por effect.
     */
    private void animate2() {

        // The first frame must not be drawn before the surface is ready to present. The busy flag
        // and repaint follow only after this returns.
        waitForPresent();

        // offset1 and offset2 count how many rows and columns of the target have been revealed so
        // far. offsetY1 and offsetY2 are the steps added to them each frame. The steps start at 1
        // pixel because no frame time has been measured yet.
        float offset1 = 0,
                offset2 = 0,
                offsetY1 = 1,
                offsetY2 = 1;

        int cutY, cutX;

        int z;
        int i, j, p;
        long time, baseTime, temp;
        float distance;

        // Copia a imagem de origem para a memória de saída

        for (i = 0; i < height; i++) {

            for (j = 0; j < width; j++) {
                // Row-major index. With width 800, pixel (i=2, j=5) is 2 * 800 + 5 = 1605.
                p = i * width + j;
                outputPixels[p] = sourcePixels[p];
            }

        }

        // Desenha o primeiro estágio do efeito (a imagem que está saindo ainda está estática)

        busy = true;
        // Shows the unchanged source image once before any target pixels are copied in.
        canvas.repaint();

        temp = 0;
        distance = 0;

        // One Graphics is taken from the canvas and used for every frame. Each frame draws
        // directly with it instead of waiting for another repaint.
        Graphics pad = canvas.getGraphics();

        // baseTime is the reference for the elapsed time that is compared against duration in
        // every branch below.
        baseTime = System.currentTimeMillis();

        // effect selects the edge or corner the target enters from. Values 0 and 3 reveal whole
        // rows, 1 and 2 reveal whole columns, and 4 to 7 reveal a corner block. Any other value
        // draws nothing beyond the first frame.
        switch (effect) {

            case 0:

                // The loop runs until the revealed height passes the full height or cancelled is
                // set. Because the test is <=, one more frame is drawn with offset1 equal to
                // height. That frame copies the whole target.
                while (offset1 <= height && !cancelled) {

                    // cutY is the first target row shown. The bottom offset1 rows of the target
                    // are placed at the top of the output, so the target slides down from the top
                    // edge.
                    cutY = height - (int) offset1;

                    // While offset1 is below 1, cutY equals height. This keeps it at most height -
                    // 1. No rows are copied in that case, because the row loop runs 0 times.
                    if (cutY == height)
                        cutY--;

                    for (i = 0; i < (int) offset1; i++) {

                        for (j = 0; j < width; j++) {
                            p = i * width + j;
                            z = (i + cutY) * width + j;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    // frameCount is a public counter that keeps growing across frames. It is not
                    // reset here.
                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    // The step is recomputed only after a previous frame time exists. On the very
                    // first frame, lastFrameTime is still 0, so the initial 1-pixel step is used.
                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0L;

                        // The pause happens before the timestamp is taken, so the measured frame
                        // time includes it.
                        throttle();

                        // frameTimes is a field and is never cleared here. The average below
                        // covers every frame recorded so far, including frames from earlier
                        // animations on this object.
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = temp + ((Long)frameTimes.get(i)).longValue();
                        }

                        // Integer mean frame time in milliseconds. For example, 18, 20 and 23
                        // average to 61 / 3 = 20.
                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        // distance estimates how many frames are left: remaining milliseconds
                        // divided by the mean frame time. Once the duration has passed, it is set
                        // to 1 so the rest is covered in one step.
                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else
                            distance = 1F;

                        // Estimates at or below 1 are clamped to 1. The next step then jumps
                        // straight to the end.
                        if (distance <= 1.0F)
                            distance = 1.0F;

                        // An estimate between 1 and 2 is rounded up to 2. This way the last move
                        // is split into at least two frames and not one fractional jump.
                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        // The step is the remaining distance divided by the frames left, so motion
                        // slows as it nears the end. Example: height 600, offset1 100, duration
                        // 1000, elapsed 200, mean 20. Then distance is 800 / 20 = 40 and the step
                        // is 500 / 40 = 12.5 px. Once offset1 reaches height, the old step is kept
                        // so the loop can pass the end.
                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                    }

                    // The timestamp is taken after drawing and throttling. The next frame time
                    // therefore covers one full iteration.
                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 3:

                while (offset1 <= height && !cancelled) {

                    // Mirror of case 0. The top offset1 rows of the target are placed at the
                    // bottom of the output, so the target slides up from the bottom edge.
                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    for (i = cutY; i < height; i++) {

                        for (j = 0; j < width; j++) {
                            p = i * width + j;
                            z = (i - cutY) * width + j;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount++;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0L;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 1:

                // Horizontal variant. The left offset1 columns of the target are copied to the
                // right end of each row, so the target slides in from the right edge.
                while (offset1 <= width && !cancelled) {

                    // Unlike the other branches, cutX is not clamped here. When offset1 is below
                    // 1, cutX equals width and the column loop copies nothing.
                    cutX = width - (int) offset1;

                    for (i = 0; i < height; i++) {

                        for (j = cutX; j < width; j++) {
                            p = i * width + j;
                            z = i * width + j - cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount++;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (width - offset1 > 0.0F)
                            offsetY1 = (float) ((width - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 2:

                while (offset1 <= width && !cancelled) {

                    // The right offset1 columns of the target are copied to the left end of each
                    // row, so the target slides in from the left edge.
                    cutX = width - (int) offset1;

                    if (cutX == width)
                        cutX--;

                    for (i = 0; i < height; i++) {

                        for (j = 0; j < (int) offset1; j++) {
                            p = i * width + j;
                            z = i * width + j + cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount++;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();

                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (width - offset1 > 0.0F)
                            offsetY1 = (float) ((width - offset1) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;

                }

                break;

            case 4:

                // Corner variants run until both axes are complete. offset1 tracks rows against
                // height and offset2 tracks columns against width. Each axis has its own step, but
                // both steps share the same frame estimate, so the two axes finish at about the
                // same time.
                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // The block is offset1 rows by offset2 columns, taken from the target's
                    // bottom-left. It is placed at the output's top-right, so the target enters
                    // from the top-right corner.
                    for (i = 0; i < (int) offset1; i++) {

                        for (j = cutX; j < width; j++) {
                            p = i * width + j;
                            z = (i + cutY) * width + j - cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        // Same easing as offsetY1, but based on the remaining columns. With width
                        // 800, offset2 300 and distance 40, the step is 500 / 40 = 12.5 px.
                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            case 5:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // The block comes from the target's top-left and is placed at the output's
                    // bottom-right.
                    for (i = cutY; i < height; i++) {

                        for (j = cutX; j < width; j++) {
                            p = i * width + j;
                            z = (i - cutY) * width + j - cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            case 7:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // The block comes from the target's top-right and is placed at the output's
                    // bottom-left.
                    for (i = cutY; i < height; i++) {

                        for (j = 0; j < (int) offset2; j++) {
                            p = i * width + j;
                            z = (i - cutY) * width + j + cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            case 6:

                while ((offset1 <= height || offset2 <= width) && !cancelled) {

                    cutY = height - (int) offset1;

                    if (cutY == height)
                        cutY--;

                    cutX = width - (int) offset2;

                    if (cutX == width)
                        cutX--;

                    // The block comes from the target's bottom-right and is placed at the output's
                    // top-left.
                    for (i = 0; i < (int) offset1; i++) {

                        for (j = 0; j < (int) offset2; j++) {
                            p = i * width + j;
                            z = (i + cutY) * width + j + cutX;
                            outputPixels[p] = targetPixels[z];
                        }

                    }

                    frameCount += 1;

                    pad.drawImage(image, 0, 0, width, height, null);

                    if (lastFrameTime != 0) {

                        /*
                         * Latência da animação
                         */

                        temp = 0;

                        throttle();
                        frameTimes.add(Long.valueOf(System.currentTimeMillis() - lastFrameTime));

                        for (i = 0; i < frameTimes.size(); i++) {
                            temp = (temp + ((Long)frameTimes.get(i)).longValue());
                        }

                        temp = (temp / frameTimes.size());
                        time = System.currentTimeMillis() - baseTime;

                        if (duration - time > 0.0)
                            distance = (float) (((duration * 1.0) - time) / temp);
                        else {
                            distance = 1F;
                        }

                        if (distance <= 1.0F)
                            distance = 1.0F;

                        if (1.0F < distance && distance <= 2.0F)
                            distance = 2.0F;

                        if (height - offset1 > 0.0F)
                            offsetY1 = (float) ((height - offset1) / distance);

                        if (width - offset2 > 0.0F)
                            offsetY2 = (float) ((width - offset2) / distance);

                    }

                    lastFrameTime = System.currentTimeMillis();
                    offset1 = offset1 + offsetY1;
                    offset2 = offset2 + offsetY2;

                }

                break;

            // Unknown effect values fall through with only the source frame shown.
            default:
                break;

        }

    }

}
