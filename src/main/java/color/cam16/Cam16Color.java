/*
 * Holds a color in CAM16-style appearance terms: hue in degrees, chroma, lightness J, a compressed
 * lightness stored in brightness, and a Cartesian opponent pair. fromArgb runs an ARGB int through
 * b_2.h per channel, two b_2 matrices, and the discount, luminance and exponent fields of the
 * shared l_2.k, then through the CAM16 nonlinear response. fromJch fills the same fields from J, C
 * and h with no matrix step. toXyz runs the forward steps backwards for a given l_2 and passes the
 * three results to M.a.a. offsetPoint reuses the six fields as offsets, scales and an angle to
 * move a 2D point.
 */
package color.cam16;

import android.graphics.Color;

import L.b_2;
import L.l_2;

public final class Cam16Color {
    /**
     * Both factories set this to 1.7·J/(1 + 0.007·J) from lightness; offsetPoint reads it as the
     * vertical offset.
     */
    public float brightness;
    public float chroma;
    public float hue;
    public float lightness;
    /**
     * Set to the scaled colorfulness times cos(hue); offsetPoint reads it, through toRadians, as
     * the multiplier on the rotated term.
     */
    public float opponentA;
    public float opponentB;

    public Cam16Color(float hue, float chroma, float lightness, float brightness, float opponentA, float opponentB) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.opponentA = opponentA;
        this.opponentB = opponentB;
    }

    /**
     * Reads every viewing-conditions value from the shared l_2.k, whereas toXyz takes its l_2 as
     * an argument.
     */
    public static Cam16Color fromArgb(int argb) {
        l_2 viewingConditions = l_2.k;
        float linearRed = b_2.h(Color.red(argb));
        float linearGreen = b_2.h(Color.green(argb));
        float linearBlue = b_2.h(Color.blue(argb));
        float[][] xyzMatrix = b_2.d;
        float[] xRow = xyzMatrix[0];
        float x = xRow[2] * linearBlue + (xRow[1] * linearGreen + xRow[0] * linearRed);
        float[] yRow = xyzMatrix[1];
        float y = yRow[2] * linearBlue + (yRow[1] * linearGreen + yRow[0] * linearRed);
        float[] zRow = xyzMatrix[2];
        float z = linearBlue * zRow[2] + (linearGreen * zRow[1] + linearRed * zRow[0]);
        float[][] coneMatrix = b_2.a_3;
        float[] redRow = coneMatrix[0];
        float redCone = redRow[2] * z + (redRow[1] * y + redRow[0] * x);
        float[] greenRow = coneMatrix[1];
        float greenCone = greenRow[2] * z + (greenRow[1] * y + greenRow[0] * x);
        float[] blueRow = coneMatrix[2];
        // The blue cone is split across two statements, but it is the same row-by-vector dot
        // product as the other two cones.
        float blueCone = x * blueRow[0];
        blueCone = z * blueRow[2] + (y * blueRow[1] + blueCone);
        float[] discount = viewingConditions.g;
        float redDiscounted = discount[0] * redCone;
        float greenDiscounted = discount[1] * greenCone;
        float blueDiscounted = discount[2] * blueCone;
        float luminanceFactor = viewingConditions.h;
        // The power works on the absolute value, and signum restores the sign below, so a negative
        // cone value gives a response of equal size and opposite sign.
        float redAdapted = (float) Math.pow(Math.abs(redDiscounted) * luminanceFactor / 100.0, 0.42);
        float greenAdapted = (float) Math.pow(Math.abs(greenDiscounted) * luminanceFactor / 100.0, 0.42);
        float blueAdapted = (float) Math.pow(Math.abs(blueDiscounted) * luminanceFactor / 100.0, 0.42);
        // The response 400·p/(p + 27.13) stays below 400 in magnitude; for example p = 27.13 gives
        // 200.
        float redResponse = Math.signum(redDiscounted) * 400.0F * redAdapted / (redAdapted + 27.13F);
        float greenResponse = Math.signum(greenDiscounted) * 400.0F * greenAdapted / (greenAdapted + 27.13F);
        float blueResponse = Math.signum(blueDiscounted) * 400.0F * blueAdapted / (blueAdapted + 27.13F);
        double blueResponseDouble = blueResponse;
        // redGreen = (11R − 12G + B)/11 and yellowBlue = (R + G − 2B)/9, using the three
        // responses; toXyz solves these back.
        float redGreen = (float) (greenResponse * -12.0 + redResponse * 11.0 + blueResponseDouble) / 11.0F;
        float yellowBlue = (float) (redResponse + greenResponse - blueResponseDouble * 2.0) / 9.0F;
        float greenScaled = greenResponse * 20.0F;
        // denominator = (20R + 20G + 21B)/20 feeds the chroma step, while achromaticBase = (40R +
        // 20G + B)/20 feeds lightness.
        float denominator = (21.0F * blueResponse + (redResponse * 20.0F + greenScaled)) / 20.0F;
        float achromaticBase = (redResponse * 40.0F + greenScaled + blueResponse) / 20.0F;
        // atan2 gives −180 to 180 degrees; a result such as −90 becomes 270, so the stored hue
        // lies in [0, 360).
        float hue = (float) Math.atan2(yellowBlue, redGreen) * 180.0F / 3.1415927F;
        if (hue < 0.0F) {
            hue += 360.0F;
        } else if (hue >= 360.0F) {
            hue -= 360.0F;
        }
        float hueRadians = 3.1415927F * hue / 180.0F;
        float achromatic = achromaticBase * viewingConditions.b;
        float whiteAchromatic = viewingConditions.a;
        float surround = viewingConditions.d;
        // J = 100·(A/Aw)^(d·j), with Aw read from field a; an achromatic value equal to field a
        // gives J = 100.
        float lightness = (float) Math.pow(achromatic / whiteAchromatic, viewingConditions.j * surround) * 100.0F;
        Math.sqrt(lightness / 100.0F);
        float whitePlusFour = whiteAchromatic + 4.0F;
        float hueEccentricity = (float) (Math.cos((hue < 20.14 ? hue + 360.0F : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25F * 3846.1538F * viewingConditions.e * viewingConditions.c
                * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (denominator + 0.305F);
        // alpha = (1.64 − 0.29^f)^0.73 · t^0.9; toXyz undoes the 0.9 power with the exponent
        // 1/0.9.
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.f), 0.73) * (float) Math.pow(hueEccentricity, 0.9);
        // Chroma scales with √(J/100), so J = 0 gives chroma 0 whatever the hue.
        float chroma = alpha * (float) Math.sqrt(lightness / 100.0);
        float colorfulness = viewingConditions.i * chroma;
        Math.sqrt(alpha * surround / whitePlusFour);
        // 43.85965 is 1/0.0228, so this is ln(1 + 0.0228·M)/0.0228; M = 0 gives 0, which makes
        // both opponent coordinates 0.
        float scaledColorfulness = (float) Math.log(colorfulness * 0.0228F + 1.0F) * 43.85965F;
        double hueRadiansDouble = hueRadians;
        float opponentA = scaledColorfulness * (float) Math.cos(hueRadiansDouble);
        float opponentB = scaledColorfulness * (float) Math.sin(hueRadiansDouble);
        // The brightness argument compresses J: J = 100 gives 170/1.7 = 100, and J = 50 gives
        // 85/1.35 ≈ 62.96.
        return new Cam16Color(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), opponentA, opponentB);
    }

    /**
     * Hue, chroma and lightness are stored as given. Brightness and the opponent pair use the same
     * formulas as fromArgb, with M taken as chroma times field i of l_2.k.
     */
    public static Cam16Color fromJch(float lightness, float chroma, float hue) {
        l_2 viewingConditions = l_2.k;
        float surround = viewingConditions.d;
        double lightnessRatio = lightness / 100.0;
        Math.sqrt(lightnessRatio);
        float whitePlusFour = viewingConditions.a + 4.0F;
        float colorfulness = viewingConditions.i * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * viewingConditions.d / whitePlusFour);
        float scaledColorfulness = (float) Math.log(colorfulness * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * hue / 180.0F;
        float opponentA = scaledColorfulness * (float) Math.cos(hueRadians);
        float opponentB = scaledColorfulness * (float) Math.sin(hueRadians);
        return new Cam16Color(hue, chroma, lightness, 1.7F * lightness / (0.007F * lightness + 1.0F), opponentA, opponentB);
    }

    /**
     * Moves point in place; it must hold at least two entries. x and y are mapped from 0..1 to
     * −1..1 (x = 0.75 gives 0.5). The point is shifted by lightness and brightness, scaled by hue
     * and chroma, and then offset by a width/height term rotated by opponentB degrees and
     * multiplied by opponentA in radians.
     */
    public void offsetPoint(float x, float y, int width, int height, float[] point) {
        float keyX = point[0];
        float keyY = point[1];
        float scaledX = (x - 0.5F) * 2.0F;
        float scaledY = (y - 0.5F) * 2.0F;
        float baseX = keyX + lightness;
        float baseY = keyY + brightness;
        float newX = hue * scaledX + baseX;
        float newY = chroma * scaledY + baseY;
        float angleRad = (float) Math.toRadians(opponentB);
        float radiusRad = (float) Math.toRadians(opponentA);
        double angle = angleRad;
        double rotatedX = Math.sin(angle) * (-width * scaledX);
        double scaledHeight = height * scaledY;
        float x2 = (float) (rotatedX - Math.cos(angle) * scaledHeight) * radiusRad + newX;
        float y2 = radiusRad * (float) (Math.cos(angle) * (width * scaledX) - Math.sin(angle) * scaledHeight) + newY;
        point[0] = x2;
        point[1] = y2;
    }

    /**
     * Runs fromArgb's steps in reverse for the given conditions and returns the int that M.a.a
     * makes from the three final components.
     */
    public int toXyz(l_2 viewingConditions) {
        float chroma = this.chroma;
        float lightness = this.lightness;
        double lightnessDouble;
        float alpha;
        // If chroma or lightness is zero, alpha is set to 0 instead of dividing by √0; t and gamma
        // then become 0, leaving only the achromatic part.
        if (chroma != 0.0 && (lightnessDouble = lightness) != 0.0) {
            alpha = chroma / (float) Math.sqrt(lightnessDouble / 100.0);
        } else {
            alpha = 0.0F;
        }
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.f), 0.73), 1.1111111111111112);
        double hueRadians = hue * 3.1415927F / 180.0F;
        float hueEccentricity = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
        // Inverts J = 100·(A/Aw)^(d·j) as A = a·(J/100)^(1/(d·j)); dividing by field b then undoes
        // fromArgb's multiplication by it.
        float lightnessRoot = (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.d / viewingConditions.j);
        float achromatic = viewingConditions.a * lightnessRoot;
        float eccentricityScaled = hueEccentricity * 3846.1538F * viewingConditions.e * viewingConditions.c;
        float achromaticBase = achromatic / viewingConditions.b;
        float hueSin = (float) Math.sin(hueRadians);
        float hueCos = (float) Math.cos(hueRadians);
        float gamma = (0.305F + achromaticBase) * 23.0F * t
                / (t * 108.0F * hueSin + (11.0F * t * hueCos + eccentricityScaled * 23.0F));
        float redGreen = hueCos * gamma;
        float yellowBlue = gamma * hueSin;
        float achromaticScaled = achromaticBase * 460.0F;
        // Solves fromArgb's three linear relations (achromaticBase, redGreen, yellowBlue) for the
        // three responses; all three weightings share the denominator 1403.
        float redResponse = (288.0F * yellowBlue + (451.0F * redGreen + achromaticScaled)) / 1403.0F;
        float greenResponse = (achromaticScaled - 891.0F * redGreen - 261.0F * yellowBlue) / 1403.0F;
        float blueResponse = (achromaticScaled - redGreen * 220.0F - yellowBlue * 6300.0F) / 1403.0F;
        // Undoes 400·p/(p + 27.13) as p = 27.13·|r|/(400 − |r|), floored at 0, then raises it to
        // 1/0.42, scales by 100/h and restores the sign; r = 200 gives p = 27.13.
        float redBase = (float) Math.max(0.0, Math.abs(redResponse) * 27.13 / (400.0 - Math.abs(redResponse)));
        float signum = Math.signum(redResponse);
        float luminanceInverse = 100.0F / viewingConditions.h;
        float redCone = signum * luminanceInverse * (float) Math.pow(redBase, 2.380952380952381);
        float greenBase = (float) Math.max(0.0, Math.abs(greenResponse) * 27.13 / (400.0 - Math.abs(greenResponse)));
        float greenCone = Math.signum(greenResponse) * luminanceInverse * (float) Math.pow(greenBase, 2.380952380952381);
        float blueBase = (float) Math.max(0.0, Math.abs(blueResponse) * 27.13 / (400.0 - Math.abs(blueResponse)));
        float blueCone = Math.signum(blueResponse) * luminanceInverse * (float) Math.pow(blueBase, 2.380952380952381);
        float[] discount = viewingConditions.g;
        // Divides out the same per-channel discount that fromArgb multiplied in.
        float redUndiscounted = redCone / discount[0];
        float greenUndiscounted = greenCone / discount[1];
        float blueUndiscounted = blueCone / discount[2];
        float[][] inverseMatrix = b_2.b;
        float[] xRow = inverseMatrix[0];
        float x = xRow[2] * blueUndiscounted + (xRow[1] * greenUndiscounted + xRow[0] * redUndiscounted);
        float[] yRow = inverseMatrix[1];
        float y = yRow[2] * blueUndiscounted + (yRow[1] * greenUndiscounted + yRow[0] * redUndiscounted);
        float[] zRow = inverseMatrix[2];
        float zPartial = greenUndiscounted * zRow[1] + redUndiscounted * zRow[0];
        return M.a.a(x, y, blueUndiscounted * zRow[2] + zPartial);
    }

    /**
     * Leaves all six fields at 0.0F.
     */
    public Cam16Color() {}
}
