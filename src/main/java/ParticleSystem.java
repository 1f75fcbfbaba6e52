/*
 * Runs a fixed pool of particles for a 2D canvas, with positions kept in 16.16 fixed point. emit
 * fills free slots with randomized position, velocity, life and frame data and sets active. update
 * moves live particles and counts down their life by the elapsed time, using a motion rule chosen
 * by kind. draw blits each live particle from the images array with a frame rule chosen by
 * particleType. Both update and draw return at once while active is false, and update clears
 * active again once no particle is alive.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleSystem
{
	/**
	 * Selects the frame rule in draw; it is separate from kind, which drives motion and frameBase.
	 */
	private int particleType;
	private int kind;

	private int particleCount;
	private int[] posX;
	private int[] posY;
	private int[] velX;
	private int[] velY;
	private int[] variant;
	/**
	 * A slot is free when its life is zero or below; emit reuses only such slots.
	 */
	private int[] life;
	/**
	 * Holds either a fixed frame, a random 0..4, or variant*8 plus 0..3, depending on kind; draw
	 * case 15 adds a life phase to it.
	 */
	private int[] frameBase;

	/**
	 * Must be assigned from outside before draw, since the constructor leaves it null.
	 */
	public Image[] images;
	/**
	 * One static generator is shared by every instance.
	 */
	public static Random random = new Random();
	public boolean active = false;

	public static int[] sinTable = new int[]
	{
		0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74, 80, 86, 92,
		97, 103, 109, 115, 120, 126, 131, 136, 142, 147,
		152, 157, 162, 167, 171, 176, 181, 185, 189, 193,
		197, 201, 205, 209, 212, 216, 219, 222, 225, 228,
		231, 234, 236, 238, 241, 243, 244, 246, 248, 249,
		251, 252, 253, 254, 254, 255, 255, 255, 255, 255,
		255, 255, 254, 254, 253, 252, 251, 249, 248, 246,
		244, 243, 241, 238, 236, 234, 231, 228, 225, 222,
		219, 216, 212, 209, 205, 201, 197, 193, 189, 185,
		181, 176, 171, 167, 162, 157, 152, 147, 142, 136,
		131, 126, 120, 115, 109, 103, 97, 92, 86, 80,
		74, 68, 62, 56, 49, 43, 37, 31, 25, 18,
		12, 6, -1, -7, -13, -19, -26, -32, -38, -44,
		-50, -57, -63, -69, -75, -81, -87, -93, -98, -104,
		-110, -116, -121, -127, -132, -137, -143, -148,
		-153, -158, -163, -168, -172, -177, -182, -186,
		-190, -194, -198, -202, -206, -210, -213, -217,
		-220, -223, -226, -229, -232, -235, -237, -239,
		-242, -244, -245, -247, -249, -250, -252, -253,
		-254, -255, -255, -256, -256, -256, -256, -256,
		-256, -256, -255, -255, -254, -253, -252, -250,
		-249, -247, -245, -244, -242, -239, -237, -235,
		-232, -229, -226, -223, -220, -217, -213, -210,
		-206, -202, -198, -194, -190, -186, -182, -177,
		-172, -168, -163, -158, -153, -148, -143, -137,
		-132, -127, -121, -116, -110, -104, -98, -93,
		-87, -81, -75, -69, -63, -57, -50, -44,
		-38, -32, -26, -19, -13, -7
	};

	/**
	 * Zeroing life frees every slot for emit, and clearing active makes update and draw return at
	 * once.
	 */
	public final void reset()
	{
		for ( int idx = 0; idx < particleCount; ++idx )
			life[idx] = 0;
		active = false;
	}

	/**
	 * Every life entry starts at zero, so the whole pool is free until emit runs.
	 */
	public ParticleSystem( int particleType, int kind, int extra, int particleCount )
	{
		this.particleType = particleType;
		this.kind = kind;
		this.particleCount = particleCount;
		posX = new int[particleCount];
		posY = new int[particleCount];
		velX = new int[particleCount];
		velY = new int[particleCount];
		variant = new int[particleCount];
		life = new int[particleCount];
		frameBase = new int[particleCount];
	}

	public final void emit
	( int count
	, int x
	, int y
	, int spreadX
	, int spreadY
	, int velXBaseIn
	, int velYBaseIn
	, int velXSpreadIn
	, int velYSpreadIn
	, int lifeBase
	, int lifeSpread
	, int variantBase
	, int variantSpread
	, int fixedVariant
	)
	{
		active = true;

		// posities in 16.16 fixed point
		int baseX = x << 16;
		int baseY = y << 16;
		int posXSpread = spreadX * 17;
		int posYSpread = spreadY * 17;
		int velXBase = velXBaseIn * 17;
		int velYBase = velYBaseIn * 17;
		int velXRange = velXSpreadIn * 17;
		int velYRange = velYSpreadIn * 17;

		// OR-ing with 1 keeps each modulus odd and nonzero, so a zero spread gives mod 1 and an
		// offset of 0 instead of a division by zero. Because nextInt can be negative, the offset
		// is symmetric: spreadX 3 gives mod 51 and an offset in -50..50.
		int posXMod  = posXSpread | 1;
		int posYMod  = posYSpread | 1;
		int velXMod  = velXRange | 1;
		int velYMod  = velYRange | 1;
		int lifeMod  = lifeSpread | 1;

		// Saves the scan position between particles, so each search resumes after the last filled
		// slot. When the pool is full, the remaining requests are dropped without notice.
		int nextSlot = 0;
		for ( int particle = 0; particle < count; ++particle )
		{
			int slot = nextSlot;
			while ( slot < particleCount )
			{
				if ( life[slot] > 0 )
				{
					++slot;
					continue;
				}

				nextSlot = slot + 1;
				posX[slot] = baseX + random.nextInt() % posXMod;
				posY[slot] = baseY + random.nextInt() % posYMod;
				velX[slot] = velXBase + random.nextInt() % velXMod;
				velY[slot] = velYBase + random.nextInt() % velYMod;
				life[slot] = lifeBase + random.nextInt() % lifeMod;
				// Masking to 24 bits makes the value non-negative, so variant falls in
				// variantBase..variantBase+variantSpread-1.
				variant[slot] = variantBase
					+ (
						( variantSpread == 0
						? 0
						: ( random.nextInt() & 0xFFFFFF ) % variantSpread
						  )
					  );

				if (kind == 4)
					frameBase[slot] = fixedVariant;
				else if (kind == 13)
					frameBase[slot] = (random.nextInt() & 0x0000FFFF) % 5;
				else
					frameBase[slot] = variant[slot] * 2 * 4 + ((random.nextInt() & 0x0000FFFF) % 4);
				break;
			}
		}
	}

	public final void update(int elapsed)
	{
		if ( !active ) return;

		// Set back to true only if some particle is still alive, so a kind with no case here
		// leaves the system inactive after one call.
		active = false;
		switch ( kind )
		{
			case 0:
				for ( int idx = 0; idx < particleCount; ++idx )
				{
					if ( life[idx] > 0 )
					{
						active = true;
						posX[idx] += velX[idx] * elapsed / 80;
						posY[idx] += velY[idx] * elapsed / 80;
						life[idx] -= elapsed;
						// In kind 0, vertical velocity drops by 200 per elapsed unit, and
						// horizontal velocity is replaced by a table value that depends on time
						// and slot index.
						velY[idx] -= 200 * elapsed;
						velX[idx]  = sinTable[(int) (( Assets.ticks >> 2 ) + idx * 2683) & 0xFF] * elapsed << 3;
					}

				}
				break;

			case 5:
			case 12:
			case 13:
				for (int idx = 0; idx < particleCount; ++idx) 
				{
					if (life[idx] > 0) 
					{
						active = true;
						posX[idx] += velX[idx] * elapsed / 80;
						posY[idx] += velY[idx] * elapsed / 80;
						life[idx] -= elapsed;
						// variant acts as vertical acceleration here.
						velY[idx] += variant[idx] * elapsed;
						// Damps horizontal speed toward a quarter of itself: v 1000 with elapsed
						// 100 gives (25000+500000)/600 = 875.
						velX[idx] = (velX[idx] / 4 * elapsed + velX[idx] * 500) / (500 + elapsed);
					}
				}
				return;

			case 4:
				for (int idx = 0; idx < particleCount; ++idx) 
				{
					if (life[idx] > 0) 
					{
						active = true;
						posX[idx] += velX[idx] * elapsed / 80;
						posY[idx] += velY[idx] * elapsed / 80;
						life[idx] -= elapsed;
						velY[idx] += variant[idx] * elapsed;
						// The & binds after +, so (frameBase + animTick/15) wraps into 0..255.
						velX[idx] = velX[idx] * (1000 - elapsed) / 1000 + sinTable[frameBase[idx] + CafeGame.animTick / 15 & 0xFF] * elapsed / 2;
					}
				}
				return;

			case 11:
				for ( int idx = 0; idx < particleCount; ++idx )
				{
					if ( life[idx] > 0 )
					{
						active = true;
						posX[idx] += velX[idx] * elapsed / 80;
						posY[idx] += velY[idx] * elapsed / 80;
						life[idx] -= elapsed;
						// The << binds after *, so the product with elapsed is shifted.
						velY[idx]  = sinTable[(int) (( Assets.ticks >> 2 ) + idx * 2683) & 0xFF] * elapsed << 3;
					}
				}
				return;
		}
	}

	public final void draw(Graphics graphics)
	{
		if (!active) return;

		switch (particleType) 
		{
			case 6:
				for (int idx = 0; idx < particleCount; ++idx) 
				{
					int lifeLeft;
					if ((lifeLeft = life[idx]) > 0) 
					{
						// Older particles show higher frames: life 650 selects images[2].
						int frame = lifeLeft / 300;
						int x = posX[idx] >> 16;
						int y = posY[idx] >> 16;
						// Anchor 3 is HCENTER|VCENTER, which centers each image on the particle.
						graphics.drawImage(images[frame], x, y, 3);
					}
				}
				break;

			case 11:
				for (int idx = 0; idx < particleCount; ++idx)
				 {
					if ( life[idx] > 0) {
						int frame = variant[idx];
						int x = posX[idx] >> 16;
						int y = posY[idx] >> 16;
						graphics.drawImage(images[frame], x, y, 3);
					}
				}
				return;

			case 15:
				for (int idx = 0; idx < particleCount; ++idx)
				 {
					int lifeLeft;
					if ((lifeLeft = life[idx]) > 0) 
					{
						int x = posX[idx] >> 16;
						int y = posY[idx] >> 16;
						int phase;
						// Example: life 450 with a table value of 100 gives (450+50)/200 = 2, and
						// the result is clamped to 0..3 before adding frameBase.
						if ( (phase = (lifeLeft + (sinTable[CafeGame.animTick & 0xFF] / 2)) / 200) < 0)
							phase = 0;
						else if (phase >= 4)
							phase = 3;
						int frameIndex = frameBase[idx] + phase;
						graphics.drawImage(images[frameIndex], x, y, 3);
					}
				}
				return;

			case 16:
				for (int idx = 0; idx < particleCount; ++idx)
				 {
					int lifeLeft;
					if ((lifeLeft = life[idx]) > 0)
					{
						int x = posX[idx] >> 16;
						int y = posY[idx] >> 16;
						int phase;
						if ((phase = (lifeLeft + (sinTable[CafeGame.animTick & 0xFF] / 2)) / 200) < 0)
							phase = 0;
						else if (phase >= 4)
							phase = 4;
						graphics.drawImage(images[phase], x, y, 3);
					}
				}
				return;
		}
	}
}
