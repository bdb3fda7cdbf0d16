cmd.close: Close
menu.continue: Continue
menu.new_game: New game
menu.options: Options
menu.high_scores: High scores
menu.instructions: Instructions
menu.about: About
menu.exit: Exit
options.title: Options
options.speed: Speed
options.slow: Slow
options.normal: Normal
options.fast: Fast
options.ultrafast: Ultra fast
options.diff: Difficulty
bago: Beginner
basic: Basic
legend: Legend
options.effect: Effects
options.sound: Sound
options.vibrate: Vibrate
options.halfSpeed: Half speed
YourCountry: Your country
OponentCountry: Opponent
instructions.title: Instructions
instructions.text: 1-9 or the arrows run with the active player. Without the ball: * picks the player nearest the ball, 5 tackles, # slides in. With the ball: 5 shows the aim and 5 again passes or shoots; while aiming 4 and 6 turn the aim, 2 and 8 raise and lower the power, 3 and 9 add and take away lift; * and # dribble past, and * lets the keeper in his area pick the ball up. 0 pauses; paused, 1 attacks, 2 plays balanced, 3 defends, 8 pulls the midfield back, and 0 plays on with the midfield pushed up. After full time # ends the match. The soft keys go back to the menu.
about.title: About
about.text: Football for the Nokia 3510i. Sample Games Studio.
high_scores.title: High scores
pressToEnd: # to end
r0: Goal!
r1: Out
r2: Foul!
r3: Penalty
r4: Corner
r5: Kick-off
r6: Goal kick
r7: Free kick
r8: Throw-in
r9: Offside
r10: Play on
r11: Full time
r12: Yellow card
r13: Red card
r14: Half time
