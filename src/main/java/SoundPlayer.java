import java.io.InputStream;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer extends GameCanvas
{
	public static Player musicPlayer;
	public static String musicName;

	public static int volume;
	private static String pendingMusic;
	public static int fadeTarget;
	public static long accumulatedTime;

	public SoundPlayer()
	{
		super( false );
	}

	public final void enableFullScreen()
	{
		setFullScreenMode( true );
	}

	// ========= SFX SFX SFX SFX SFX SFX SFX SFX
	public static final String[] sfxPaths = new String[] {
		"/CashRegister.amr",
		"/TrayMove.amr",
		"/CoffeeBrew.amr",
		"/Doorbell.amr",
		"/TimerBell.amr",
		"/Button.amr",
		"/CupDown.amr",
		"/MugDown.amr",
	};
	public static final String sfxMimeType = "audio/amr";

	public static long[] sfxLastPlayTime = new long[sfxPaths.length];
	public static VolumeControl[] sfxVolumeControls = new VolumeControl[sfxPaths.length];
	private static boolean sfxLoaded = false;

	public static void setPendingMusic( String name )
	{
		// Names are compared by reference, not with equals(). A request counts as the current
		// track only when it is the same String object.
		if ( name != musicName )
			pendingMusic = name;
	}

	public static Player[] sfxPlayers = new Player[sfxPaths.length];
	public static void playMusic( String name )
	{
		// Zelfde nummer? Niets doen.
		if (musicName == name) return;
		musicName = name;

		try
		{
			// Stop en sluit oude speler
			if ( musicPlayer != null )
			{
				if ( musicPlayer.getState() == Player.STARTED )
				{
					musicPlayer.stop();
				}
				musicPlayer.close();
			}

			// Maak nieuwe speler
			InputStream stream = Main.musicResourceOwner.getClass().getResourceAsStream( name );
			musicPlayer = Manager.createPlayer( stream, "audio/midi" );
			// The new track is prefetched, set to loop forever (-1) and left silent and stopped.
			// Playback begins only through startMusic(), normally from the fade-in in update().
			musicPlayer.prefetch();
			musicPlayer.setLoopCount( -1 );

			applyVolume( musicPlayer, 0 ); // eerst stil starten
		}

		catch ( Throwable e )
		{
			// Clears the name and the player, so a later request of the same track tries again.
			stopMusic();
			musicName = null;
		}
	}

	private static final long FADE_STEP_TIME_VOL = 250L;   // ms tussen stappen
	private static final int FADE_STEP_VOLUME   = 10;    // volume-stappen

	/**
	 * Fadet het volume stapsgewijs naar fadeTarget (Assets.musicFlags[0]).
	 * Is er pending music, dan eerst uitfaden en daarna het nieuwe nummer starten.
	 */
	static public void update(long dt)
	{
		try
		{
			// 1) Als er pending music is, eerst volume naar 0 fade'en
			if ( pendingMusic != null )
			{
				// With music volume at 0 the pending track waits here unchanged until the volume
				// is raised.
				if ( Assets.musicFlags[0] > 0 )
				{
					fadeTarget = 0;
					accumulatedTime += dt;
					// Each step needs more than 250 ms of accumulated dt, and the remainder is
					// carried over. A fade from 100 to 0 takes 10 steps, about 2.5 s.
					if ( accumulatedTime > FADE_STEP_TIME_VOL )
					{
						accumulatedTime -= FADE_STEP_TIME_VOL;
						volume -= FADE_STEP_VOLUME;
						if ( volume < 0 )
							volume = 0;
						setVolume( volume );

						// Na fade-out: wissel naar het pending nummer
						if ( volume == 0 )
						{
							playMusic( pendingMusic );  // <<< start nieuw nummer vanaf 0 volume
							startMusic();
							pendingMusic = null;
							// The track starts at volume 0, so step 3 below fades it in toward
							// this target.
							fadeTarget = Assets.musicFlags[0];   // neem de gewenste doelwaarde over na pending!
						}
					}
				}
			}
			else
			{
				// Pas fadeTarget nu pas nieuw zetten als geen pending
				fadeTarget = Assets.musicFlags[0];
				// 2) Wanneer volume omlaag moet (fadeTarget < volume)
				if ( fadeTarget < volume )
				{
					accumulatedTime += dt;
					if ( accumulatedTime > FADE_STEP_TIME_VOL )
					{
						accumulatedTime -= FADE_STEP_TIME_VOL;
						volume -= FADE_STEP_VOLUME;
						if ( volume == 0 )
						{
							// The track waits as pending music, so raising the volume loads it again.
							pendingMusic = musicName;
							stopMusic();
						}
						else
							setVolume( volume );
					}
				}
			}
			// 3) Wanneer volume omhoog moet (fadeTarget > volume)
			if ( fadeTarget > volume )
			{
				accumulatedTime += dt;
				if ( accumulatedTime > FADE_STEP_TIME_VOL )
				{
					accumulatedTime -= FADE_STEP_TIME_VOL;
					if ( volume == 0 )
					{
						// The volume is raised before startMusic() so the player starts at 10, not
						// 0.
						volume += FADE_STEP_VOLUME;
						startMusic(); // Dan pas starten vanaf 0!

					}
					else
					{
						volume += FADE_STEP_VOLUME;
						setVolume( volume );
					}
				}
			}
			// 4) Anders niks doen
		}
		catch ( Throwable t ) {}
	}

	/** Start de muziek (zonder loops of volume te resetten). */
	public static void startMusic()
	{
		if ( musicPlayer == null ) return;

		try
		{
			// Zet juiste startvolume voor starten
			applyVolume( musicPlayer, volume );
			musicPlayer.start();
			// Zet volume nog een keer om zeker te zijn
			applyVolume( musicPlayer, volume );
		}
		catch ( Throwable t ) {}
	}

	/** Stop de muziek en reset diens status. */
	public static void stopMusic()
	{
		if ( musicPlayer == null ) return;
		try { musicPlayer.stop();  } catch ( Throwable t ) {}
		try { musicPlayer.close(); } catch ( Throwable t ) {}

		musicPlayer = null;  
		musicName   = null;  
	}

	/** Zet het volume voor de actieve muziekspeler. */
	public static void setVolume( int vol )
	{
		// The volume is stored even without a player, so a later startMusic() uses it.
		volume = vol;
		if ( musicPlayer == null ) return;
		try
		{
			VolumeControl vc = (VolumeControl) ((Controllable)musicPlayer)
												   .getControl( "VolumeControl" );
			vc.setLevel( vol );
		}
		catch ( Throwable t ) {}
	}

	/** Laadt of herlaadt alle SFX-spelers. */
	public static void loadSfx()
	{
		if ( sfxLoaded ) return;
		// The flag is set before loading, so a failed load is not retried until releaseSfx()
		// clears it.
		sfxLoaded = true;

		if ( sfxPaths == null ) return;
		for ( int i = 0; i < sfxPaths.length; i++ )
		{
			try
			{
				// Alleen als speler nog niet geladen, opnieuw aanmaken
				if ( sfxPlayers[i] == null )
				{
					InputStream in = Main.sfxResourceOwner.getClass().getResourceAsStream( sfxPaths[i] );
					sfxPlayers[i] = Manager.createPlayer( in, sfxMimeType );

				}
				sfxPlayers[i].prefetch(); // prefetch ALTIJD

				// Test direct of hij klaar is voor play
				if ( sfxPlayers[i].getState() != Player.PREFETCHED )
				{
					sfxPlayers[i].close();
					sfxPlayers[i] = null;
					continue;
				}

				try
				{
					sfxVolumeControls[i] = (VolumeControl)
						((Controllable)sfxPlayers[i]).getControl( "VolumeControl" );
				}
				catch ( Throwable t ) {}
			}
			catch ( Throwable t )
			{
				// A failure skips this sound and goes on with the next one.
				continue;
			}
		}
	}

	/** Sluit en geeft SFX-spelers vrij. */
	public static void releaseSfx()
	{
		if ( sfxPaths != null )
		{
			for ( int i = 0; i < sfxPaths.length; i++ )
			{
				// A slot without a player throws on close(). That is caught, so the loop always
				// reaches every slot.
				try { sfxPlayers[i].close(); } catch ( Throwable t ) {}
				sfxPlayers[i] = null;
			}
		}
		sfxLoaded = false;
	}

	public static void playSfx( int i, int vol_0_255 )
	{
		// Geen sfx als gedempt
		if ( Assets.sfxFlags[0] == 0 )
			return;
		// Geen sfx als muziek voorrang heeft
		if (!Assets.forceSfx && Assets.musicOnly[0] != 0 && Assets.musicFlags[0] > 0) return;
		// 1. Debounce-tijd check (minimaal 600 ms)
		try
		{
			Player p = sfxPlayers[i];
			// Each sound index is debounced separately, and a sound is skipped until 600 ms after
			// its last start.
			if ( Assets.ticks <= sfxLastPlayTime[i] + 600 )
				return;
			// Geen speler geladen
			if ( p == null )
				return;
			// 2. Controleer Player-state: als hij al speelt, niet opnieuw starten
			if ( p.getState() == Player.STARTED )
				return;

			// 3. Alles ok: set nieuwe play-tijd en volume
			sfxLastPlayTime[i] = Assets.ticks;

			if ( sfxVolumeControls[i] != null )
				sfxVolumeControls[i].setLevel( vol_0_255 );
			p.start();
		}
		catch ( Throwable t )
		{
		}
	}

	/** Zet het volume van de gegeven speler. */
	public static void applyVolume( Player player, int vol )
	{
		try
		{
			VolumeControl vc = (VolumeControl) ((Controllable)player)
												   .getControl( "VolumeControl" );
			vc.setLevel( vol );
		}
		catch ( Throwable t ) {}
	}
}
