/*
 * Keeps one MIDI Player per sound id in a fixed array and tracks which id was last started. play
 * stops that sound before starting another, so one sound plays at a time. While muted, play and
 * the stop methods return at once. Failures are caught and printed rather than thrown.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{

	private Player[]	players	= null;

	/**
	 * mute sets this after stopping the current sound. unmute clears it without restarting
	 * anything.
	 */
	private boolean		muted	= false;

	private VolumeControl	volumeControl;

	/**
	 * Set to -1 when no sound is current. stopSound does nothing while it is -1.
	 */
	public int currentIndex = -1;


	public SoundManager( int numSounds )
	{

		players = new Player[ numSounds ];

	}

	public final void loadPlayer( int id, byte[] sound )
	{
		try
		{
			// If creation fails, the slot keeps its previous value.
			players[ id ] = Manager.createPlayer( new ByteArrayInputStream( sound, 0, sound.length ), "audio/midi" );
		}
		catch( Exception e )
		{
			System.out.println( "MIDIPlayer::loadFile:: can't create player (" + e + ")" );
		}
	}

	public final void setVolume( int id, int level )
	{
		try
		{
			volumeControl = ( VolumeControl ) players[ id ].getControl( "VolumeControl" );
			volumeControl.setLevel( level );
		}

		catch( Exception ex )
		{
			System.out.println( "Can't set volume for Player: " + ex );
		}
	}

	public final void setLoopCount( int id, int loopCount )
	{
		try
		{
			players[ id ].setLoopCount( loopCount );
			// The loop count is set before realize; MMAPI forbids changing it while the player is
			// started.
			players[ id ].realize();
		}

		catch( Exception ex )
		{
			System.out.println( "Can't set loop count for Player: " + ex );
		}
	}

	public final void stopAll()
	{
		if( muted )
			return;

		for( int i = 0; i < players.length; i++ )
		{
			try
			{
				// A started player is stopped, and a prefetched one is rewound so that the next
				// start plays from the beginning. A failure in one slot is caught inside the loop,
				// so the other players are still handled.
				if( players[ i ].getState() == Player.STARTED )
				{
					players[ i ].stop();
				}
				if( players[ i ].getState() == Player.PREFETCHED )
				{
					players[ i ].setMediaTime( 0 );
				}
				currentIndex = -1;
			}
			catch( Exception e )
			{
				System.out.println( "Stop playing sound " + e );
				System.out.println( "value: " + players[ i ] );
			}
		}
	}

	public final void stopSound( int id )
	{
		if( muted )
			return;
		if( currentIndex == -1 )
			return;
		try
		{
			if( players[ id ].getState() == Player.STARTED )
			{
				players[ id ].stop();
			}
			if( players[ id ].getState() == Player.PREFETCHED )
			{
				players[ id ].setMediaTime( 0 );
			}
			currentIndex = -1;
		}

		catch( Exception e )
		{
			System.out.println( "Stop playing one sound " + e );
			System.out.println( "value: " + players[ id ] );
		}
	}

	private void stopPlayer( int id )
	{
		if( muted )
			return;
		if( id == -1 )
			return;
		try
		{
			players[ id ].stop();
		}

		catch( Exception e )
		{
			System.out.println( "Stop playing one sound " + e );
			System.out.println( "value: " + players[ id ] );
		}
	}

	public final void play( int id )
	{
		if( muted )
			return;
		if( id == -1 )
			return;
		try
		{
			// Stops the previous sound through stopSound, which also rewinds it, before starting
			// the new one.
			if( currentIndex != -1 && players[ currentIndex ].getState() == Player.STARTED )
			{
				stopSound( currentIndex );
			}

			players[ id ].prefetch();
			players[ id ].start();
			currentIndex = id;

		}
		catch( Exception e )
		{
			System.out.println( "MIDIPlayer: " + e );
			return;
		}
	}

	public final void mute()
	{
		// Stops only the current player and leaves currentIndex unchanged.
		stopPlayer( currentIndex );
		muted = true;
	}

	public final void unmute()
	{
		muted = false;
	}
}
