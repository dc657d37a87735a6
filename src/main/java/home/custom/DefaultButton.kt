/*
 * Draws the bottom bar's button shapes: a plain button, and one flanked by two arrow images. Both
 * paint the shared normal or selected background image behind their content. Each image uses its
 * resource path as its content description, which is how tests find and click it. The arrow
 * variant has three click areas, the two arrows and the middle label, each calling its own
 * handler.
 */
package home.custom

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import utils.ColorUtility
import utils.btn_click
import utils.btn_normal

/**
 * A toolbar button: the normal or selected background, with an optional image above its label.
 */
@Composable
fun DefaultButton(
    modifier: Modifier = Modifier,
    text: String = "",
    fontSize: TextUnit = 12.sp,
    selected: Boolean,
    backgroundImg: String? = null,
    imgWidth: Dp = 40.dp,
    imgHeight: Dp = 20.dp,
    labelColor: Color = ColorUtility.surfaceColor,
    onClick: () -> Unit
) {
    Box(modifier.clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        ButtonBackground(selected)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            if (backgroundImg != null) {
                Image(painterResource(backgroundImg), backgroundImg, Modifier.size(imgWidth, imgHeight))
            }
            // An empty text draws no label, so an image-only button stays centred on its image.
            if (text.isNotEmpty()) Text(text, color = labelColor, fontSize = fontSize)
        }
    }
}

/**
 * A label button between a left and a right arrow, each with its own click.
 */
@Composable
fun VariantDefaultButton(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 14.sp,
    selected: Boolean,
    backgroundImg: String,
    backgroundArrowImg: String,
    imgWidth: Dp,
    imgHeight: Dp,
    onClick: () -> Unit,
    onLeftClick: () -> Unit,
    onRightClick: () -> Unit
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The arrows are fixed at imgWidth by imgHeight, and the label box takes the remaining
        // width through weight(1f).
        Image(painterResource(backgroundImg), backgroundImg, Modifier.size(imgWidth, imgHeight).clickable(onClick = onLeftClick))
        Box(Modifier.weight(1f).fillMaxHeight().clickable(onClick = onClick), contentAlignment = Alignment.Center) {
            ButtonBackground(selected)
            Text(text, color = ColorUtility.surfaceColor, fontSize = fontSize)
        }
        Image(painterResource(backgroundArrowImg), backgroundArrowImg, Modifier.size(imgWidth, imgHeight).clickable(onClick = onRightClick))
    }
}

/**
 * matchParentSize sizes the background to the box after its other children are measured, so the
 * image stretches to the content and never makes the button larger.
 */
@Composable
private fun BoxScope.ButtonBackground(selected: Boolean) {
    Image(
        painterResource(if (selected) btn_click else btn_normal),
        null,
        Modifier.matchParentSize(),
        contentScale = ContentScale.FillBounds
    )
}
