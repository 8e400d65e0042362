/*
 * Tints theme surface colors according to elevation. When the overlay attribute is enabled, colors
 * matching the theme's base color are mixed with the surface color by an alpha that grows
 * logarithmically with elevation divided by display density. The result is optionally layered with
 * a faint overlay color and then given back its original alpha. All theme values are resolved once
 * in the context constructor.
 */
package app.theme;

import res.ThemeAttrs;
import app.color.ColorMath;
import app.style.ThemeUtils;
import app.util.ColorUtils;

import android.content.Context;
import android.graphics.Color;

public class ThemeColorizer {
   public static final int ELEVATION_STEP;
   public final int baseColor;
   public final boolean enabled;
   public final float factor;
   public final int overlayColor;
   public final int surfaceColor;

   public ThemeColorizer(Context context) {
      this(ThemeUtils.resolveBoolean(context, ThemeAttrs.overlayEnabled, false), ColorMath.resolveColor(context, ThemeAttrs.surfaceColor, 0), ColorMath.resolveColor(context, ThemeAttrs.overlayColor, 0), ColorMath.resolveColor(context, ThemeAttrs.baseColor, 0), context.getResources().getDisplayMetrics().density);
   }

   public ThemeColorizer(boolean enabled, int surfaceColor, int overlayColor, int baseColor, float factor) {
      this.enabled = enabled;
      this.surfaceColor = surfaceColor;
      this.overlayColor = overlayColor;
      this.baseColor = baseColor;
      this.factor = factor;
   }

   public float calculateOverlayAlpha(float elevation) {
      float factor = this.factor;
      // For factor 2 and elevation 8, log1p(4) is about 1.609; times 4.5 plus 2 is about 9.24,
      // giving 0.0924. A zero or negative factor or elevation gives 0, and the result is capped at
      // 1.
      return !(factor <= 0.0F) && !(elevation <= 0.0F) ? Math.min(((float)Math.log1p((double)(elevation / factor)) * 4.5F + 2.0F) / 100.0F, 1.0F) : 0.0F;
   }

   public int blendOverlay(int color, float elevation) {
      float overlayAlpha = this.calculateOverlayAlpha(elevation);
      // The input alpha is saved here and restored at the end, so the blending works on the opaque
      // color.
      int alpha = Color.alpha(color);
      int opaqueColor = ColorUtils.withAlpha(color, 255);
      int surfaceColor = this.surfaceColor;
      color = ColorMath.blend(opaqueColor, surfaceColor, overlayAlpha);
      if (overlayAlpha > 0.0F) {
         int overlayColor = this.overlayColor;
         if (overlayColor != 0) {
            color = ColorMath.composite(color, ColorUtils.withAlpha(overlayColor, ELEVATION_STEP));
         }
      }

      return ColorUtils.withAlpha(color, alpha);
   }

   public int applyOverlayIfNeeded(int color, float elevation) {
      return this.enabled && this.isSurfaceColor(color) ? this.blendOverlay(color, elevation) : color;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public final boolean isSurfaceColor(int color) {
      return ColorUtils.withAlpha(color, 255) == this.baseColor;
   }

   static {
      // Math.round(5.1000000000000005) is 5, the alpha given to the overlay color before it is
      // composited.
      ELEVATION_STEP = (int)Math.round(5.1000000000000005);
   }
}
