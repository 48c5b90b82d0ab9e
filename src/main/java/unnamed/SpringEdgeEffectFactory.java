/*
 * Replaces the RecyclerView glow with a stretch: each effect scales the whole RecyclerView along
 * its scroll axis, with the pivot at the edge being pulled. Drags change the scale directly
 * through pull. Release and fling each create a new spring animation, kept in springAnimation. The
 * reachedEdge flag spans one gesture: the first pull at rest moves the pivot, and onRelease clears
 * the flag. All effects from this factory share one view's scale and pivot, so whichever side last
 * set the pivot decides how later pulls respond.
 */
package unnamed;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

public class SpringEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
    @Override
    //弹簧视觉反馈的边缘效果，主要是创建一个自定义的 EdgeEffect 实例
    //recyclerView 是调用该 EdgeEffect 的 View；direction 是边缘效果的方向（0 左、1 上、2 右、3 下）
    public EdgeEffect createEdgeEffect(RecyclerView recyclerView, int direction) {
        return new EdgeEffect(recyclerView.getContext()) {
            // 弹簧动画实例，用于实现弹簧动画效果
            public SpringAnimation springAnimation = null;
            // 标记是否已经到达边缘
            public boolean reachedEdge = false;

            // 拉动效果的具体实现，distance 表示拉动的距离
            public final void pull(float distance) {
                // 获取当前的缩放比例
                float scale = getScale();
                //如果没有到达边缘且缩放比例为 1.0f，表示接触到边缘。将标记为已到达边缘，并调用 updatePivot() 更新缩放中心。
                if (!reachedEdge && scale == 1f) {
                    // The pivot moves only while the view is unscaled, because moving the pivot of
                    // a scaled view would make its drawn position jump. Later pulls in the same
                    // gesture keep that first pivot.
                    reachedEdge = true;
                    //更新缩放中心点
                    updatePivot();
                }

                // 根据拉动方向计算缩放增量：缩放中心与拉动方向一致时向 1.05 放大，否则向 1.0 回缩。0.15f 是回弹比
                float delta = (getPivotSide() != direction ? -(scale - 1f) : 1.05f - scale) / 0.05f * distance * 0.15f;
                //增量不为 0 时，调用 setScale() 设置新的缩放比例
                if (delta != 0f) {
                    // Worked case with the pivot on the pulled side, scale 1.0 and distance 0.1:
                    // (1.05 − 1) / 0.05 × 0.1 × 0.15 = 0.015, giving 1.015. At 1.03 the same pull
                    // adds only 0.006, so repeated pulls approach 1.05. With the pivot on the
                    // other side, −(scale − 1) draws the scale back toward 1.
                    setScale(scale + delta);
                }

                // 取消之前的动画效果
                if (springAnimation != null) {
                    springAnimation.cancel();
                }
            }

            // 创建弹簧动画对象
            public final SpringAnimation createAnimation() {
                //选择需要进行动画的属性：水平方向对 X 轴缩放做动画，否则对 Y 轴缩放做动画
                return new SpringAnimation(
                        recyclerView,
                        isHorizontal() ? DynamicAnimation.SCALE_X : DynamicAnimation.SCALE_Y)
                        //定义弹簧动画的行为
                        .setSpring(new SpringForce(1.0f)
                                .setDampingRatio(1.0f)
                                .setStiffness(200f));
            }

            // 获取是否为水平方向
            public final boolean isHorizontal() {
                return direction == 0 || direction == 2;
            }

            // 根据缩放中心的位置获取所在的边：水平方向时，X 轴缩放中心为 0 表示在左侧（0），否则在右侧（2）；
            // 垂直方向时，Y 轴缩放中心为 0 表示在上方（1），否则在下方（3）
            public final int getPivotSide() {
                if (isHorizontal()) {
                    // A pivot of exactly 0 counts as left or top; any other value counts as right
                    // or bottom.
                    return (recyclerView.getPivotX() == 0) ? 0 : 2;
                } else {
                    return (recyclerView.getPivotY() == 0) ? 1 : 3;
                }
            }

            // 更新缩放中心
            public final void updatePivot() {
                //如果当前效果是水平方向，则会将缩放中心设置为 RecyclerView 的左侧或右侧；否则设置为上侧或下侧。
                if (isHorizontal()) {
                    // Direction 0 pins the left edge and 2 the right edge, at the current width.
                    // Vertically, 1 pins the top and 3 the bottom.
                    recyclerView.setPivotX((direction != 0) ? recyclerView.getWidth() : 0);
                } else {
                    recyclerView.setPivotY((direction != 1) ? recyclerView.getHeight() : 0);
                }
            }

            // 获取当前缩放比例
            public final float getScale() {
                return isHorizontal() ? recyclerView.getScaleX() : recyclerView.getScaleY();
            }

            // 设置缩放比例，限定在0.5到1.8之间
            public final void setScale(float scale) {
                //对缩放比例进行修正，限制在 0.5 到 1.8 的范围内，防止因过度缩放导致效果失真
                scale = Math.min(1.8f, Math.max(scale, 0.5f));
                // Because of the clamp, a request for 2.0 is stored as 1.8 and one for 0.3 as 0.5.
                if (isHorizontal()) {
                    recyclerView.setScaleX(scale);
                } else {
                    recyclerView.setScaleY(scale);
                }
            }

            // 不绘制默认的边缘效果
            @Override
            public boolean draw(Canvas canvas) {
                // Returning false draws nothing and, under the EdgeEffect contract, requests no
                // further frames, so the view's scale alone shows the effect.
                return false;
            }

            // 返回是否动画结束
            @Override
            public boolean isFinished() {
                return springAnimation == null || !springAnimation.isRunning();
            }

            // 快速滑动到边缘时的处理
            @Override
            public void onAbsorb(int velocity) {
                super.onAbsorb(velocity);
                updatePivot();

                // 根据速度计算缩放比例，避免过大的缩放效果
                float absScale = Math.min(0.05f, (velocity / 20000f) * 0.25f);
                if (springAnimation != null) {
                    springAnimation.cancel();
                }
                springAnimation = createAnimation();
                // Velocity 2000 gives 2000 / 20000 × 0.25 = 0.025, so the new animation receives
                // 1.025. Any velocity of 4000 or more is capped at 1.05.
                springAnimation.setStartValue(1f + absScale);
                springAnimation.start();
            }

            // 拉动事件处理
            @Override
            public void onPull(float deltaDistance) {
                super.onPull(deltaDistance);
                pull(deltaDistance);
            }
            // 松开时调用的处理
            @Override
            public void onRelease() {
                super.onRelease();
                // Clearing the flag lets the next drag re-pivot. No animation is created when the
                // scale is already exactly 1.
                reachedEdge = false;

                // 如果缩放比例不为1.0，启动回弹动画
                if (getScale() != 1.0f) {
                    springAnimation = createAnimation();
                    springAnimation.start();
                }
            }


            // 拉动事件处理（带有触点位置参数）
            @Override
            public void onPull(float deltaDistance, float displacement) {
                super.onPull(deltaDistance, displacement);
                // The displacement argument is ignored; both pull overloads feed the same scale
                // logic.
                pull(deltaDistance);
            }
        };
    }
}
