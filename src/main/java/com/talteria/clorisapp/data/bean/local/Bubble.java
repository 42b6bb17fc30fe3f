/*
 * Animates one bubble that rises from the bottom centre of its parent, drifts sideways and swells,
 * then restarts once it climbs high enough or crosses the left edge. Builder values are read once
 * in the constructor, and each drawObject call moves the bubble one step before drawing it.
 */
package com.talteria.clorisapp.data.bean.local;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * 气泡类
 */
public class Bubble {
    private float initX;
    private float initY;
    private float currentX;
    private float currentY;
    private float radius;
    private float initRadius;
    private float speedY;
    private float speedX;
    private float parentWidth;
    private float parentHeight;
    private final Random mRandom = new Random();

    private Bubble(Builder builder) {
        parentWidth = builder.parentWidth;
        parentHeight = builder.parentHeight;
        initRadius = builder.radius;
        radius = initRadius;
        initX = builder.parentWidth / 2.0f;
        initY = builder.parentHeight;
        currentX = initX;
        // Starts between one and two parent heights down, below the bottom edge, so bubbles
        // created together appear at staggered times.
        currentY = initY + initY * mRandom.nextFloat();
        initSpeed();
    }

    /**
     * speedY is redrawn until it lies in [1, 3) and speedX until it is nonzero in [-0.5, 0.5), so
     * every bubble rises and drifts.
     */
    private void initSpeed() {
        speedY = mRandom.nextFloat() * 3;
        while (speedY < 1) {
            speedY = mRandom.nextFloat() * 3;
        }
        speedX = mRandom.nextFloat() - 0.5f;
        while (speedX == 0) {
            speedX = mRandom.nextFloat() - 0.5f;
        }
    }

    public static class Builder {
        private float parentWidth, parentHeight;
        private float radius;

        public Builder() {

        }

        public Builder setRadius(float mRadius) {
            radius = mRadius;
            return this;
        }

        public Builder setParentWidth(float width) {
            parentWidth = width;
            return this;
        }

        public Builder setParentHeight(float height) {
            parentHeight = height;
            return this;
        }

        public Bubble create() {
            return new Bubble(this);
        }
    }


    /*
     *渲染气泡
     */
    public void drawObject(Canvas canvas, Paint paint) {
        //气泡移动
        move();
        //气泡渲染
        canvas.drawCircle(currentX, currentY, radius, paint);

    }

    /*
     *气泡移动
     */
    private void move() {
        currentY -= speedY;
        if (currentY < initY) {
            currentX -= speedX;
        }
        radius += Math.abs(speedX) / 10;
        // With a parent height of 800, a reset happens once y reaches 200 or less.
        if (currentX <= 0 || currentY <= initY / 4) {
            reset();
        }
    }

    /*
     *气泡重置
     */
    private void reset() {
        // Restarts at the bottom edge itself rather than below it, with fresh speeds.
        currentY = initY;
        currentX = initX;
        radius = initRadius;
        initSpeed();
    }

}
